/*
 * Labels an IMA ad by placement: non-linear ads are "overlay", and linear ads map their pod index
 * to a roll-position string.
 */
package com.selvoro.video.player.internal

import com.google.ads.interactivemedia.v3.api.Ad

internal object AdPositionHelper {
    fun resolvePosition(ad: Ad): String =
        if (ad.isLinear) {
            this.resolvePodPosition(ad)
        } else {
            "overlay"
        }

    private fun resolvePodPosition(ad: Ad): String =
        when (ad.adPodInfo.podIndex) {
            -1 -> "pos-roll"
            // Index -1 is handled above, 0 is the first pod, and any other index falls through to
            // mid-roll.
            0 -> "pre-roll"
            else -> "mid-roll"
        }
}
