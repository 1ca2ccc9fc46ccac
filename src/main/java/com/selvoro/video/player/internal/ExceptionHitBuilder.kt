/*
 * Wraps the Google Analytics exception hit builder behind ReportBuilder. Each with-method sets one
 * field and returns the same instance for chaining, and parameters builds a fresh map on every
 * read.
 */
package com.selvoro.video.player.internal

import com.google.android.gms.analytics.HitBuilders

internal class ExceptionHitBuilder : ReportBuilder {

    private val builder = HitBuilders.ExceptionBuilder()

    override val parameters: Map<String, String>
        get() = builder.build()

    override fun withDescription(description: String): ExceptionHitBuilder {
        builder.setDescription(description)

        return this
    }

    override fun withFatal(fatal: Boolean): ExceptionHitBuilder {
        builder.setFatal(fatal)
        return this
    }
}
