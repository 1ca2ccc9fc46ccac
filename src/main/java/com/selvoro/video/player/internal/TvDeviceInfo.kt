/*
 * Supplies fixed TV device labels through the UrlConfig properties: videoUrl returns the screen
 * label, statsUrl the platform, thumbUrl the player type and liveThumbUrl the device type.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.util.ResolutionUtil

import io.meltaria.player.base.BaseObject

internal class TvDeviceInfo : UrlConfig {
    private val screenLabel = "big screen"
    private val platform = "androidtv"
    private val deviceType = "tv"
    /**
     * Resolved once, when the instance is constructed.
     */
    private val playerType =
        ResolutionUtil(BaseObject.applicationContext).playerType()

    override val videoUrl: String
        get() = screenLabel
    override val statsUrl: String
        get() = platform
    override val thumbUrl: String
        get() = playerType
    override val liveThumbUrl: String
        get() = deviceType
}
