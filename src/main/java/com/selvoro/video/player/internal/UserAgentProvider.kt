/*
 * Builds a user-agent string from the app label, version name and the system http.agent property.
 * The value is computed once per instance, on first access. If reading package data throws, the
 * error is logged and the value becomes an empty string. The companion lazily builds a default
 * from the shared application context.
 */
package com.selvoro.video.player.internal

import android.content.Context
import io.meltaria.player.base.BaseObject

internal class UserAgentProvider(private val context: Context) {

    companion object {
        /**
         * Computed on first access and then cached for the whole process.
         */
        private val defaultUserAgent: String by lazy {
            UserAgentProvider(BaseObject.applicationContext).userAgent
        }
    }

    val userAgent: String by lazy {
        try {
            val packageName = context.packageName
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
            val appName = packageManager.getApplicationLabel(applicationInfo).toString()
            val appVersion = packageManager.getPackageInfo(packageName, 0).versionName
            "$appName/$appVersion ${System.getProperty("http.agent") ?: ""}".trim().also {
                AppLogger.debug("UserAgent", "User-agent: $it")
            }
        } catch (ex: Exception) {
            AppLogger.error("UserAgent", "Error retrieving package data", ex)
            ""
        }
    }
}
