/*
 * Sets the given CookieManager as the process-wide default CookieHandler only when no default
 * exists, and leaves an existing one in place.
 */
package com.selvoro.video.player.internal

import java.net.CookieHandler
import java.net.CookieManager

internal class CookieManagerInstaller(private val cookieManager: CookieManager) {

    fun install() {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(cookieManager)
        }
    }
}
