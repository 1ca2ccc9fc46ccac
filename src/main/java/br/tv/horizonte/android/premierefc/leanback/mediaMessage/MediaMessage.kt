/*
 * Carries one media item between screens, either as a Serializable object or as the pipe-delimited
 * text that MediaMessageSerializer writes and parses back.
 */
package br.tv.horizonte.android.premierefc.leanback.mediaMessage

import java.io.Serializable

data class MediaMessage (
        val type: String,
        val id: String,
        val serviceId: String?,
        val mediaId: String,
        val isOpen: Boolean
): Serializable {
    fun serialized() = MediaMessageSerializer.serialize(this)

    companion object {
        fun deserialize(serializedMediaMessage: String): MediaMessage? {
            return MediaMessageSerializer.deserialize(serializedMediaMessage)
        }
    }
}
