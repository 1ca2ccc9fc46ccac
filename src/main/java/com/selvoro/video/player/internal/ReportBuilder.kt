/*
 * Chainable builder exposing report parameters, fatal flag and description.
 */
package com.selvoro.video.player.internal

interface ReportBuilder {
    val parameters: Map<String, String>
    fun withFatal(fatal: Boolean): ReportBuilder
    fun withDescription(description: String): ReportBuilder
}
