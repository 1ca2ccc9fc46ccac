/*
 * Collects request parameters through chained puts, each returning RequestParams, then exports
 * them as a string map.
 */
package com.selvoro.video.player.internal

internal interface RequestParams {
    fun putNumber(key: Int, value: Number): RequestParams
    fun putString(key: Int, value: String): RequestParams
    fun putParam(key: String, value: String): RequestParams
    fun toMap(): Map<String, String>
}
