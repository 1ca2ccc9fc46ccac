/*
 * Reports whether the app is a TV build and whether the device's current UI mode is television.
 */
package com.selvoro.video.player.util

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

object TvDetector {

    // The build flavor is fixed to "tv" here.
    @JvmStatic
    fun isTvBuild(): Boolean = ("tv" == "tv")

    @JvmStatic
    fun isTelevision(context: Context?): Boolean {
        // A null context or a missing UiModeManager yields 0, so the result is false.
        val uiMode = (context?.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)?.currentModeType ?: 0
        return uiMode == Configuration.UI_MODE_TYPE_TELEVISION
    }
}
