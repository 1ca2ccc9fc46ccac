package com.selvoro.video.player.internal

import android.os.Bundle
import androidx.core.os.bundleOf
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent

/**
 * Ad-specific extensions for bundle mapping
 */

/**
 * Maps an [Ad] to a [Bundle], or returns null when there is no ad.
 */
fun Ad?.adToBundle(): Bundle? {
    // A null ad yields a null Bundle, not an empty one.
    this ?: return null
    // The key must match the one the advertisement getter reads.
    return bundleOf("advertisement" to AdInfo(this))
}

/**
 * Maps an [AdErrorEvent] to a [Bundle].
 */
fun AdErrorEvent.adErrorEventToBundle(): Bundle {
    // Stored as AdErrorEventData; the adErrorEvent getter casts back to this type.
    return bundleOf(
        "adErrorEvent" to AdErrorEventData(this)
    )
}

/**
 * Maps an [AdEvent] to a [Bundle].
 */
fun AdEvent.adEventToBundle(): Bundle {
    // The key and wrapper type must match what the adEvent getter casts to.
    return bundleOf(
        "adEvent" to AdEventData(this)
    )
}

/**
 * Extension property on [Bundle] to get [AdErrorEvent] from the bundle.
 */
internal val Bundle?.adErrorEvent: AdErrorEvent?
    get() = (this?.get("adErrorEvent") as? AdErrorEventData)?.toAdErrorEvent()

/**
 * Extension property on [Bundle] to get [AdEvent] from the bundle.
 */
internal val Bundle?.adEvent: AdEvent?
    get() = (this?.get("adEvent") as? AdEventData)?.toAdEvent()

/**
 * Extension property on [Bundle] to get [AdInfo] from the bundle.
 */
internal val Bundle?.advertisement: AdInfo?
    get() = this?.get("advertisement") as? AdInfo
