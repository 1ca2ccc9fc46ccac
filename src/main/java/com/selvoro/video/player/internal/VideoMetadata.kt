/*
 * Helpers that resolve the video title, secondary text, content rating and self-rated flag from
 * player options first and from videoInfo second, plus mime-type checks and a thumbnail URL
 * builder. When neither source has a value, each resolver returns null, or false for the
 * self-rated flag.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.base.InternalOption
import com.selvoro.video.player.base.PlayerMimeType
import io.meltaria.player.base.Options

internal fun buildThumbnailUrl(videoId: Int): String {
    // For non-negative ids, this picks a host numbered 1 to 4; for example, id 10 gives 10 % 4 + 1
    // = 3.
    val thumbnailSubdomainNumber = videoId % 4 + 1
    return "https://s0$thumbnailSubdomainNumber.video.media-cdn.example/x720/$videoId.jpg"
}

internal fun Options.hasMimeType(vararg mimeTypes: PlayerMimeType): Boolean {
    // True when the option's mime type starts with any given prefix; a null mime type or no
    // arguments gives false.
    return mimeTypes.any { mimeType?.startsWith(it.value) == true }
}

internal fun isVideoMimeType(mimeType: String?): Boolean {
    return mimeType?.startsWith(PlayerMimeType.VIDEO_ID.value) ?: false
}

internal fun resolveContentRating(videoInfo: VideoInfo?, options: Options?): String? {
    val contentRatingInOptions = options?.get(InternalOption.VIDEO_CONTENT_RATING.value)
    val metadataValue = (contentRatingInOptions as? String)

    // An empty option string is skipped, but videoInfo's rating is returned even when it is empty.
    return when {
        (!metadataValue.isNullOrEmpty()) -> metadataValue
        videoInfo != null -> videoInfo.contentRating
        else -> null
    }
}

internal fun isSelfRated(videoInfo: VideoInfo?, options: Options?): Boolean {
    val selfRatedInOptions = options?.get(InternalOption.VIDEO_SELF_RATED.value)
    val selfRatedValue = (selfRatedInOptions as? Boolean)

    return when {
        // An explicit false in the options wins over videoInfo, unlike the string resolvers, which
        // skip empty values.
        selfRatedValue != null -> selfRatedValue
        videoInfo != null -> videoInfo.selfRated
        else -> false
    }
}

internal fun resolveSecondaryText(videoInfo: VideoInfo?, options: Options?): String? {
    val secondaryTextMetadataInOptions = (options?.get(PlayerOption.METADATA.value) as? Map<*, *>)
    val metadataSecondaryText = secondaryTextMetadataInOptions?.get(PlayerOption.MetadataOption.SECONDARY_TEXT.value) as String?

    val videoProgramInOptions = options?.get(InternalOption.VIDEO_PROGRAM.value)
    val videoProgram = videoProgramInOptions as? String

    return when {
        (!metadataSecondaryText.isNullOrEmpty()) -> metadataSecondaryText
        (!videoProgram.isNullOrEmpty()) -> videoProgram
        videoInfo != null -> videoInfo.program
        else -> null
    }
}

internal fun resolveTitle(videoInfo: VideoInfo?, options: Options?): String? {
    val titleMetadataInOptions = (options?.get(PlayerOption.METADATA.value) as? Map<*, *>)
    val metadataTitle = titleMetadataInOptions?.get(PlayerOption.MetadataOption.TITLE.value) as String?

    val videoTitleInOptions = options?.get(InternalOption.VIDEO_TITLE.value)
    val videoTitle = videoTitleInOptions as? String

    // Title metadata wins over the internal title option, which wins over videoInfo.title; empty
    // strings fall through to the next source.
    return when {
        (!metadataTitle.isNullOrEmpty()) -> metadataTitle
        (!videoTitle.isNullOrEmpty()) -> videoTitle
        videoInfo != null -> videoInfo.title
        else -> null
    }
}
