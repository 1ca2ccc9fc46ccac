/*
 * Labels where an ad plays: non-linear ads are overlays, and linear ones are named by pod index (0
 * first, -1 last, anything else middle).
 */
package com.selvoro.video.player.view

import com.google.ads.interactivemedia.v3.api.Ad

internal fun Ad.position() =
    if (isLinear) rollType() else "overlay"

private fun Ad.rollType(): String {
    val position = adPodInfo.podIndex
    return when (position) {
        0 -> "pre-roll"
        -1 -> "pos-roll"
        else -> "mid-roll"
    }
}
