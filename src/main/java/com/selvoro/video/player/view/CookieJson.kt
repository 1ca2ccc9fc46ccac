/*
 * Turns an HttpCookie into a JSON string and rebuilds one from such a string, using the same keys
 * in both directions so that a cookie survives the round trip. A null field is left out by
 * JSONObject.put, so fromJson checks has before reading each key.
 */
package com.selvoro.video.player.view

import org.json.JSONObject
import java.net.HttpCookie

internal fun HttpCookie.toJson() = with(JSONObject()) {
    put("name", name)
    put("value", value)
    put("comment", comment)
    put("commentURL", commentURL)
    put("toDiscard", discard)
    put("domain", domain)
    put("maxAge", maxAge)
    put("path", path)
    put("secure", secure)
    put("version", version)
    toString()
}

/**
 * Keys that are absent get defaults: discard and secure become false, maxAge becomes -1, version
 * becomes 1, and the text fields become null.
 */
internal fun fromJson(json: String) =
    with(JSONObject(json)) {
        HttpCookie(
            if (has("name")) get("name") as String else null,
            if (has("value")) get("value") as String else null
        ).apply {
            comment = if (has("comment")) get("comment") as String else null
            commentURL = if (has("commentURL")) get("commentURL") as String else null
            discard = if (has("toDiscard")) get("toDiscard") as Boolean else false
            domain = if (has("domain")) get("domain") as String else null
            // org.json may read a number back as Integer or Long, so the value is cast through
            // Number; for example, a stored 3600 comes back as 3600L.
            maxAge = if (has("maxAge")) (get("maxAge") as Number).toLong() else -1L
            path = if (has("path")) get("path") as String else null
            secure = if (has("secure")) get("secure") as Boolean else false
            version = if (has("version")) get("version") as Int else 1
        }
    }
