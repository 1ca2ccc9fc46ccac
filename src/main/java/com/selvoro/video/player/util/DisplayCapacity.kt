/*
 * Maps each display tier to the player type string reported for it.
 */
package com.selvoro.video.player.util

internal enum class DisplayCapacity(val playerType: String) {
    HD("androidtv"),
    HDR_4K("androidtv_hdr"),
    SDR_4K("androidtv_sdr")
}
