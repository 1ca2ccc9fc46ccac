/*
 * Formats a calendar's UTC offset as an ISO 8601 zone, with the colon and plus sign URL-encoded.
 */
package com.selvoro.video.player.time

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal object TimezoneHelper {
    private const val uncodedPlus = "\\+"
    private const val encodedPlus = "%2B"
    private const val encodedColon = "%3A"
    private const val colonPosition = 3

    /**
     * The colon goes in at index 3, after sign and hours, before the plus is replaced: +0530
     * becomes +05%3A30, then %2B05%3A30; -0300 becomes -03%3A00.
     */
    private fun convertRFC822toISO8601(rfc822timezone: String) =
        StringBuilder(rfc822timezone).apply {
            insert(colonPosition, encodedColon)
        }.toString().replace(uncodedPlus.toRegex(), encodedPlus)

    fun getISO8601Timezone(date: Calendar): String {
        val format = SimpleDateFormat("Z", Locale.US)
        format.calendar = date
        val rfc822timezone = format.format(date.time)
        return convertRFC822toISO8601(rfc822timezone)
    }
}
