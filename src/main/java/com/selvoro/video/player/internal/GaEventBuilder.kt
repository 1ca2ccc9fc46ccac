/*
 * Maps RequestParams calls onto a Google Analytics HitBuilders.EventBuilder. Int keys become
 * custom metrics (as floats) or custom dimensions, String keys become raw fields, and toMap
 * returns the built hit.
 */
package com.selvoro.video.player.internal

import com.google.android.gms.analytics.HitBuilders

internal class GaEventBuilder : RequestParams {

    private val builder = HitBuilders.EventBuilder()

    override fun toMap(): Map<String, String> = builder.build()

    override fun putNumber(key: Int, value: Number) = apply {
        builder.setCustomMetric(key, value.toFloat())
    }

    override fun putString(key: Int, value: String) = apply {
        builder.setCustomDimension(key, value)
    }

    override fun putParam(key: String, value: String) = apply {
        builder.set(key, value)
    }
}
