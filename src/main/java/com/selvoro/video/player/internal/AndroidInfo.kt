package com.selvoro.video.player.internal

import android.content.Context

/**
 * What GA hits tell of the device.
 */
internal class AndroidInfo(private val context: Context) {
    /**
     * Width by height in pixels, e.g. "1920x1080".
     */
    val screenResolution: String
        get() = context.resources.displayMetrics.let { "${it.widthPixels}x${it.heightPixels}" }
}
