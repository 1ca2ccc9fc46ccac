package com.selvoro.video.player.internal

import com.google.ads.interactivemedia.v3.api.AdEvent
import java.io.Serializable

/**
 * Carries an ad event in a Bundle inside the process; the event itself is not written when the
 * Bundle is serialized.
 */
internal class AdEventData(@Transient private val adEvent: AdEvent?) : Serializable {
    fun toAdEvent(): AdEvent? = adEvent
}
