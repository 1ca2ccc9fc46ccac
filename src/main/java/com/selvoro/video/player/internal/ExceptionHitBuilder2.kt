/*
 * Builds an exception hit's parameters, starting with type "exception" and adding description and
 * fatal flag through chained calls.
 */
package com.selvoro.video.player.internal

class ExceptionHitBuilder2 : ReportBuilder {

    private val params = mutableMapOf("&t" to "exception")

    /**
     * toMap returns a copy, so later builder calls do not change maps already handed out.
     */
    override val parameters get() = params.toMap()

    override fun withDescription(description: String): ExceptionHitBuilder2 {
        params["&exd"] = description
        return this
    }

    override fun withFatal(fatal: Boolean): ExceptionHitBuilder2 {
        params["&exf"] = fatal.toInt().toString()
        return this
    }

}
