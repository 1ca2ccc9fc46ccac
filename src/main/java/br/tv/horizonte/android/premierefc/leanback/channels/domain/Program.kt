/*
 * Describes one program in a channel. channelId is mutable so that Channel.addProgram can restamp
 * it, while availability, duration and the UTC times stay null unless they are set.
 */
package br.tv.horizonte.android.premierefc.leanback.channels.domain

import android.net.Uri

data class Program(
        var id: Long = -1,
        var channelId: Long,
        var internalId: String? = null,
        val title: String,
        val description: String? = null,
        val type: Type,
        val posterArtUri: Uri,
        var availability: Availability? = null,
        val isLive: Boolean = false,
        var duration: Int? = null,
        var startTimeUTC: Long? = null,
        var endTimeUTC: Long? = null,
        var uri: Uri
) {
    enum class Type {
        CHANNEL,
        EVENT,
        CLIP
    }

    enum class Availability {
        FREE,
        PAID_CONTENT
    }
}
