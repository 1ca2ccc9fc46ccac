/*
 * Parses dates, formats them and builds display labels, with pt-BR text. friendlyFormatFromDate
 * compares day of year and hour, which come from Calendar in the default time zone.
 * getFormattedTimeHeaderMatches instead compares Joda local dates against today and tomorrow.
 */
package br.tv.horizonte.android.premierefc.commons.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.joda.time.DateTime

class DateUtils {
    companion object {
        val locale = Locale("pt", "BR")

        /**
         * Parses text written in the given pattern into a Date; text that does not match makes
         * parse throw ParseException.
         */
        fun formatDate(date: String, format: String): Date {
            val oldFormat = SimpleDateFormat(format, locale)
            return oldFormat.parse(date)
        }

        fun formatDate(date: Date, format: String): String {
            return SimpleDateFormat(format, locale).format(date)
        }

        /**
         * Retorna a string de exibição amigável para a data.
         */
        fun friendlyFormatFromDate(date: Date): String {
            val dateComp = getComponentsFromDateTime(date.time)
            val nowComp = getComponentsFromDateTime(System.currentTimeMillis())

            // Compares day of year only, without the year. If it is now 18:00, a date at 20:00 the
            // same day gives "Hoje, 20:00", while 17:00 the same day falls to the last branch.
            return if (dateComp.day == nowComp.day && dateComp.hour >= nowComp.hour) {
                "Hoje, " + formatDate(date, "HH:mm")
            } else if (dateComp.day > nowComp.day) {
                formatDate(date, "EEE, dd/MM - HH:mm")
            } else {
                formatDate(date, "EEE, dd/MM")
            }
        }

        fun getFormattedTimeHeaderMatches(dates: Date, isFinished: Boolean): String {
            val sourceDate = DateTime(dates.time)

            val isToday = sourceDate.toLocalDate() == DateTime.now().toLocalDate()
            val isTomorrow = sourceDate.toLocalDate() == DateTime.now().plusDays(1).toLocalDate()
            val formattedDate: String

            // A finished match never gets "Hoje". It goes on to the "Amanhã" check and otherwise
            // gets the uppercased short weekday plus dd/MM.
            if (isToday && !isFinished) {
                formattedDate = "Hoje"
            } else {

                formattedDate = if (isTomorrow) "Amanhã"
                else "${sourceDate.dayOfWeek().getAsShortText(Locale("pt", "BR")).uppercase(Locale.getDefault())}, ${sourceDate.toString("dd/MM")}"
            }
            return formattedDate
        }

        fun getComponentsFromDateTime(date: Long): DateComponents {
            // Calendar.getInstance uses the default time zone and locale.
            val calendar = Calendar.getInstance()
            with(calendar) {
                timeInMillis = date

                return DateComponents(
                        day = get(Calendar.DAY_OF_YEAR),
                        hour = get(Calendar.HOUR_OF_DAY),
                        minute = get(Calendar.MINUTE),
                        second = get(Calendar.SECOND)
                )
            }
        }
    }
}
