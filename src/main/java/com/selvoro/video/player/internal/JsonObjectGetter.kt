/*
 * Lets a JSONArray act as an index-to-JSONObject function; bad indexes make getJSONObject throw
 * JSONException.
 */
package com.selvoro.video.player.internal

import org.json.JSONArray
import org.json.JSONObject

internal class JsonObjectGetter(
    private val array: JSONArray
) : (Int) -> JSONObject {
    fun getObjectAt(index: Int) = array.getJSONObject(index)

    override fun invoke(index: Int) = getObjectAt(index)
}
