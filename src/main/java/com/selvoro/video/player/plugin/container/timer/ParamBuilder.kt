/*
 * Fluent builder contract: each put returns a ParamBuilder for chaining, and toMap yields the
 * collected string pairs.
 */
package com.selvoro.video.player.plugin.container.timer

interface ParamBuilder {
    fun putFloatByIndex(index: Int, value: Float): ParamBuilder
    fun putStringByIndex(index: Int, value: String): ParamBuilder
    fun putString(key: String, value: String): ParamBuilder

    fun toMap(): Map<String, String>
}
