/*
 * Encodes a MediaMessage as five "|"-separated fields and decodes them back. For example, type
 * Match, id 12, no serviceId, mediaId 12 and open give "Match|12|null|12|true".
 */
package br.tv.horizonte.android.premierefc.leanback.mediaMessage

object MediaMessageSerializer {

    fun serialize(mediaMessage: MediaMessage): String {
        return mediaMessage.let {
            "${it.type}|${it.id}|${it.serviceId ?: "null"}|${it.mediaId}|${it.isOpen}"
        }
    }

    fun deserialize(serializedMessage: String): MediaMessage? {

        val splitedMessage = serializedMessage.split("|")
        // Fewer than five fields throw IndexOutOfBoundsException, which is caught and returned as
        // null. A "|" inside any value splits that value and shifts the later fields.
        return try {
            MediaMessage(
                    type = splitedMessage[0],
                    id = splitedMessage[1],
                    serviceId =if (splitedMessage[2] == "null") null else splitedMessage[2],
                    mediaId = splitedMessage[3],
                    isOpen = splitedMessage[4].toBoolean()
            )
        } catch (exception: Throwable) {
            println(exception.message)
            null
        }
    }
}
