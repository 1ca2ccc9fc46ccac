/*
 * A Gson adapter that writes a Uri as its string form and reads it back; LocalChannelRepository
 * uses it to store channels.
 */
package br.tv.horizonte.android.premierefc.leanback.channels.data

import android.net.Uri
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class UriAdapter : JsonSerializer<Uri>, JsonDeserializer<Uri> {
    override fun serialize(src: Uri?, typeOfSrc: Type?, context: JsonSerializationContext?) : JsonElement {
        return JsonPrimitive(src?.toString())
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?) : Uri {
        // Besides a plain string, this accepts an object that holds the text in a uriString
        // member. That object without the member, or any other shape such as an array, yields
        // Uri.EMPTY.
        return when(json) {
            is JsonPrimitive -> Uri.parse(json.asString)
            is JsonObject -> json["uriString"]?.asString?.let { Uri.parse(it) } ?: Uri.EMPTY
            else -> Uri.EMPTY
        }

    }
}
