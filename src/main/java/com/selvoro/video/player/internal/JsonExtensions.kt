/*
 * Reads a long from a JSONObject, giving null when the key is missing or holds JSON null.
 */
package com.selvoro.video.player.internal

import org.json.JSONObject

internal fun JSONObject.getNullableLong(key: String): Long? = if (isNull(key)) null else getLong(key)
