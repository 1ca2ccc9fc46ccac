/*
 * Converts clip data from the player's Media plus playback times into ClipData, and converts
 * ClipData to and from an Android Bundle. toBundle and fromBundle use the same keys, and the
 * MediaMessage travels as its serialized string, so a Bundle written by toBundle has the layout
 * fromBundle reads.
 */
package br.tv.horizonte.android.premierefc.leanback.watchNext.clipData

import android.os.Bundle

import br.tv.horizonte.android.premierefc.leanback.mediaMessage.MediaMessage
import br.tv.horizonte.android.premierefc.usecases.player.Media

object ClipDataMapper {

    private const val ID_KEY = "id"
    private const val CONTENT_ID_KEY = "content_id"
    private const val IMAGE_URL_KEY = "image_url"
    private const val TITLE_KEY = "title"
    private const val DESCRIPTION_KEY = "description"
    private const val DURATION_KEY = "duration"
    private const val PROGRESS_KEY = "progress"

    const val CLIP_DATA_BUNDLE_KEY = "clipBundle"

    /**
     * Both ids come from the media's MediaMessage: clipId from mediaId and contentId from id.
     */
    fun fromMediaAndPlaybackTime(media: Media, duration: Long, progress: Long) = ClipData(
        clipId = media.mediaMessage.mediaId,
        contentId = media.mediaMessage.id,
        duration = duration,
        progress = progress,
        title = media.title,
        description = media.description,
        cardImageUrl = media.imageUrl,
        mediaMessage = media.mediaMessage
    )

    fun fromBundle(bundle: Bundle): ClipData? {
        // If the message string is missing or deserialize yields null, the whole result is null;
        // missing text fields fall back to empty strings instead.
        val mediaMessage = bundle.getString("mediaMessageBundle")?.let {
            MediaMessage.deserialize(it)
        } ?: return null

        return ClipData(
            clipId = bundle.getString(ID_KEY) ?: "",
            contentId = bundle.getString(CONTENT_ID_KEY) ?: "",
            duration = bundle.getLong(DURATION_KEY, -1L),
            progress = bundle.getLong(PROGRESS_KEY, 0L),
            title = bundle.getString(TITLE_KEY) ?: "",
            description = bundle.getString(DESCRIPTION_KEY) ?: "",
            cardImageUrl = bundle.getString(IMAGE_URL_KEY) ?: "",
            mediaMessage = mediaMessage
        )

    }

    fun toBundle(clipData: ClipData): Bundle {
        return Bundle().apply {
            putString(ID_KEY, clipData.clipId)
            putString(CONTENT_ID_KEY, clipData.contentId)
            putString(TITLE_KEY, clipData.title)
            putString(DESCRIPTION_KEY, clipData.description)
            putString(IMAGE_URL_KEY, clipData.cardImageUrl)
            putLong(DURATION_KEY, clipData.duration)
            putLong(PROGRESS_KEY, clipData.progress)
            // This literal key must match the one fromBundle reads, or every read returns null.
            putString("mediaMessageBundle", clipData.mediaMessage.serialized())
        }

    }
}
