/*
 * Reports the current time as expirationTime and the device's time zone offset, written with a
 * colon, as key.
 */
package com.selvoro.video.player.internal

import java.text.SimpleDateFormat
import java.util.Locale

internal class SystemTimeProvider : ExpiringAsset {

    private companion object;

    override val expirationTime: Long
        get() = System.currentTimeMillis()

    override val key: String
        get() {
            val currentTimeZone =
                SimpleDateFormat("ZZ", Locale.getDefault()).format(System.currentTimeMillis())
            // The "ZZ" pattern yields an offset such as +0530, and inserting ':' before the last
            // two characters turns it into +05:30.
            val timezoneISO8601Style = StringBuilder(currentTimeZone)
                .insert(currentTimeZone.length - 2, ':')
                .toString()
            return timezoneISO8601Style
        }
}
