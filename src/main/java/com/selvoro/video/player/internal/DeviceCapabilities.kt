package com.selvoro.video.player.internal

import com.selvoro.video.player.util.TvDetector
import io.meltaria.player.base.BaseObject

internal object DeviceCapabilities {

    fun isAndroidTv(): Boolean = TvDetector.isTelevision(BaseObject.applicationContext)

    /**
     * Ads on a TV are driven with the remote, so their skip button must take focus.
     */
    fun isAdFocusSupported(): Boolean = isAndroidTv()
}
