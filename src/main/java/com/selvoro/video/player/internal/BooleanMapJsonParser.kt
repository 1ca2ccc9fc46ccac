/*
 * Turns a JSON object into a map from each of its keys to that key's boolean value.
 */
package com.selvoro.video.player.internal

import org.json.JSONObject

internal class BooleanMapJsonParser : JsonMapper<Map<String, Boolean>> {
    override fun fromJson(target: JSONObject): Map<String, Boolean> {
        // getBoolean throws for a value that is not a boolean or a "true"/"false" string, so one
        // bad entry fails the whole map.
        return target.keys().asSequence()
            .associateBy({ it }, { target.getBoolean(it) })
    }
}
