/*
 * Converts between JSON and T. Every method defaults to returning null, so an implementation
 * overrides only the directions it supports.
 */
package com.selvoro.video.player.internal

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

interface JsonMapper<T> {
    @Throws(JSONException::class)
    fun fromJson(target: JSONObject): T? = null
    fun toJson(target: T): String? = null
    @Throws(JSONException::class)
    fun fromJsonArray(target: JSONArray): Array<T>? = null
}
