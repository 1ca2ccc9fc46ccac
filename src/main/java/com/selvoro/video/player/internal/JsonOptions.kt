/*
 * Typed JSONObject lookups that return null when the key is absent or its value has another type,
 * such as a Long where an Int is asked for.
 */
package com.selvoro.video.player.internal

import org.json.JSONObject

internal fun JSONObject.getOptionalInt(name: String): Int? {
    return when (val possibleNumber = opt(name)) {
        is Int -> possibleNumber
        else -> null
    }
}

internal fun JSONObject.getOptionalString(name: String): String? {
    return when (val possibleText = opt(name)) {
        is String -> possibleText
        else -> null
    }
}
