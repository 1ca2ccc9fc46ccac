package com.selvoro.video.player.internal

/**
 * Collects one GA hit's parameters; each setter returns the builder so calls can be chained.
 */
interface HitBuilder {
    fun build(): Map<String, String>
    fun setCustomMetric(index: Int, value: Number): HitBuilder
    fun setCustomDimension(index: Int, value: String): HitBuilder
    fun set(key: String, value: String): HitBuilder
}
