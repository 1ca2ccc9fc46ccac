/*
 * Builds a hit parameter map tagged "&t" = "event" through chained setters, each writing one key
 * and returning this same builder.
 */
package com.selvoro.video.player.internal

class EventHitBuilder : HitBuilder {
    private val params = mutableMapOf("&t" to "event")

    /**
     * Returns a copy, so later setter calls leave maps already built unchanged.
     */
    override fun build(): Map<String, String> = params.toMap()

    override fun setCustomMetric(index: Int, value: Number): EventHitBuilder {
        params["&cm" + index] = value.toString()
        return this
    }

    override fun setCustomDimension(index: Int, value: String): EventHitBuilder {
        params["&cd" + index] = value
        return this
    }

    override fun set(key: String, value: String): EventHitBuilder {
        params[key] = value
        return this
    }
}
