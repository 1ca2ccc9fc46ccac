package com.selvoro.video.player.internal

import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import java.io.Serializable

/**
 * Carries an ad error event in a Bundle inside the process; the event itself is not written when
 * the Bundle is serialized.
 */
internal class AdErrorEventData(@Transient private val adErrorEvent: AdErrorEvent?) : Serializable {
    fun toAdErrorEvent(): AdErrorEvent? = adErrorEvent
}
