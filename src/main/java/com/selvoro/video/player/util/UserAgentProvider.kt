/*
 * Builds a user-agent string of the form label/versionName from the app's package data; each
 * instance computes it once, and the companion shares one default built from the application
 * context.
 */
package com.selvoro.video.player.util

import android.content.Context
import com.selvoro.video.player.logging.PlayerLogger
import com.selvoro.video.player.network.HttpClient2
import io.meltaria.player.base.BaseObject

class UserAgentProvider(private val appContext: Context) {
    companion object {
        private val defaultUserAgentLazy = lazy {
            UserAgentProvider(BaseObject.applicationContext).userAgent
        }

        val defaultUserAgent get() = defaultUserAgentLazy.value
    }

    private val userAgentLazy = lazy {
        // Stays empty if any package lookup throws, so callers get an empty string instead of an
        // exception.
        var ua = ""
        try {
            val info = appContext.packageManager.getApplicationInfo(
                appContext.packageName,
                0
            )
            val pkgInfo = appContext.packageManager.getPackageInfo(
                appContext.packageName,
                0
            )
            val label = appContext.packageManager.getApplicationLabel(info)
            // For example, label Player with versionName 2.1 gives Player/2.1.
            ua = "$label/${pkgInfo.versionName}"
            PlayerLogger.debug(HttpClient2::class.java.name, "User-agent: $ua")
        } catch (e: Exception) {
            PlayerLogger.error(HttpClient2::class.java.name, "Error retrieving package data", e)
        }
        ua
    }

    val userAgent get() = userAgentLazy.value
}
