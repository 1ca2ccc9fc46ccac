/*
 * Holds the day of year, hour, minute and second of one instant, as filled in by
 * DateUtils.getComponentsFromDateTime.
 */
package br.tv.horizonte.android.premierefc.commons.utils

data class DateComponents(val day: Int, val hour: Int, val minute: Int, val second: Int)
