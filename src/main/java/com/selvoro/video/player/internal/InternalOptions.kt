/*
 * Reads and writes typed player settings in the shared Options map under InternalOption and
 * PlayerOption keys. Nullable setters remove the key on null; getters use safe casts and fall back
 * to null, false or an empty collection when an entry is missing or has the wrong type.
 * toVideoMetadata first checks the required video fields with hasRequiredVideoOptions and only
 * then builds a VideoInfo with hard casts, so it throws InvalidOptionsException instead of a
 * ClassCastException.
 */
package com.selvoro.video.player.internal

import android.widget.FrameLayout
import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.base.InternalOption
import com.google.ads.interactivemedia.v3.api.AdsLoader
import io.meltaria.player.base.Options
import io.meltaria.player.components.Core
import io.meltaria.player.plugin.core.CorePlugin

// Wraps a plugin factory so that no plugin is created when the predicate matches the core's options.
internal fun ((Core) -> CorePlugin).createConditionalPlugin(predicate: (Options) -> Boolean): (Core) -> CorePlugin? = { core ->
    if (predicate(core.options)) null else this(core)
}

/**
 * A null value deletes the entry instead of storing null, so the matching getter returns null
 * either way.
 */
internal fun Options.setDaiAdDisplayContainer(value: FrameLayout?) {
    when (value) {
        null -> remove(InternalOption.DAI_AD_DISPLAY_CONTAINER.value)
        else -> put(InternalOption.DAI_AD_DISPLAY_CONTAINER.value, value)
    }
}

internal fun Options.setDaiAndyVideoStreamPlayer(value: AndyVideoStreamPlayer?) {
    when (value) {
        null -> remove(InternalOption.DAI_ANDY_VIDEO_STREAM_PLAYER.value)
        else -> put(InternalOption.DAI_ANDY_VIDEO_STREAM_PLAYER.value, value)
    }
}

internal fun Options.setDaiAdsLoader(value: AdsLoader?) {
    when (value) {
        null -> remove(InternalOption.DAI_ADS_LOADER.value)
        else -> put(InternalOption.DAI_ADS_LOADER.value, value)
    }
}

internal fun Options.setCurrentActivityClass(value: Class<*>?) {
    when (value) {
        null -> remove(InternalOption.CURRENT_ACTIVITY_CLASS.value)
        else -> put(InternalOption.CURRENT_ACTIVITY_CLASS.value, value)
    }
}

/**
 * Always stores the flag, so false is written explicitly rather than left to the getter's default.
 */
internal fun Options.setDisableBackgroundPlayback(value: Boolean) {
    put(PlayerOption.DISABLE_BACKGROUND_PLAYBACK.value, value)
}

/**
 * VIDEO_ID must be a String that parses as an Int: "42" passes, "abc" throws NumberFormatException
 * and yields false, and an Int 42 fails the String cast. The other fields are checked only by
 * type. Content rating, self-rated, service ID and languages are optional and are not checked.
 */
private fun Options.hasRequiredVideoOptions(): Boolean = try {
    get(InternalOption.VIDEO_ID.value)
        .let { it as? String ?: return false }
        .toInt()

    get(InternalOption.VIDEO_TITLE.value) is String &&
            get(InternalOption.VIDEO_PROGRAM.value) is String &&
            get(InternalOption.VIDEO_DURATION.value) is Int &&
            get(InternalOption.VIDEO_CATEGORY.value) is String &&
            get(InternalOption.VIDEO_CHANNEL.value) is String &&
            get(InternalOption.VIDEO_CREATED_AT_DATE.value) is String &&
            get(InternalOption.VIDEO_EXHIBITED_AT_DATE.value) is String &&
            get(InternalOption.VIDEO_KIND.value) is String &&
            get(InternalOption.VIDEO_IS_SUBSCRIBER_ONLY.value) is Boolean &&
            get(InternalOption.VIDEO_IS_ARCHIVED.value) is Boolean &&
            get(InternalOption.VIDEO_CHANNEL_ID.value) is Int &&
            get(InternalOption.VIDEO_PROGRAM_ID.value) is Int
} catch (e: Exception) {
    // Any exception, including the failed toInt, is reported as missing options.
    false
}

/**
 * Returns null both when the key is absent and when it holds something other than a FrameLayout.
 */
internal fun Options.getDaiAdDisplayContainer() =
    get(InternalOption.DAI_AD_DISPLAY_CONTAINER.value) as? FrameLayout

internal fun Options.setDisablePictureInPictureMode(value: Boolean) {
    put(PlayerOption.DISABLE_PICTURE_IN_PICTURE_MODE.value, value)
}

internal fun Options.getDaiAdsLoader() =
    get(InternalOption.DAI_ADS_LOADER.value) as? AdsLoader

internal fun Options.getDaiAndyVideoStreamPlayer() =
    get(InternalOption.DAI_ANDY_VIDEO_STREAM_PLAYER.value) as? AndyVideoStreamPlayer

/**
 * A missing or non-Boolean entry counts as false.
 */
internal fun Options.isDisableAds() =
    get(PlayerOption.DISABLE_ADS.value) as? Boolean ?: false

internal fun Options.isDisableBackgroundPlayback() =
    get(PlayerOption.DISABLE_BACKGROUND_PLAYBACK.value) as? Boolean ?: false

internal fun Options.isDisablePictureInPictureMode() =
    get(PlayerOption.DISABLE_PICTURE_IN_PICTURE_MODE.value) as? Boolean ?: false

/**
 * The safe cast checks only that the value is a List, because element types are erased. It reads
 * the options map directly rather than through get.
 */
internal fun Options.getFallbackResources(): List<Resource> =
    options[InternalOption.FALLBACK_RESOURCES.value] as? List<Resource>
        ?: listOf()

@Throws(InvalidOptionsException::class)
internal fun Options.toVideoMetadata(): VideoInfo {
    // This check is what keeps the hard casts below from failing.
    if (!hasRequiredVideoOptions())
        throw InvalidOptionsException()

    return VideoInfo(
        (options[InternalOption.VIDEO_ID.value] as String).toInt()
    ).apply {
        title = options[InternalOption.VIDEO_TITLE.value] as String
        program = options[InternalOption.VIDEO_PROGRAM.value] as String
        // Missing or non-list values become an empty list. Element types are not checked.
        contentRatingCriteria =
            options[InternalOption.VIDEO_CONTENT_RATING_CRITERIA.value]
                ?.let { it as? List<String> }
                ?: listOf()
        contentRating =
            options[InternalOption.VIDEO_CONTENT_RATING.value] as? String
        // Defaults to false when the entry is absent or not a Boolean.
        selfRated =
            options[InternalOption.VIDEO_SELF_RATED.value] as? Boolean
                ?: false
        duration = options[InternalOption.VIDEO_DURATION.value] as Int
        kind = options[InternalOption.VIDEO_KIND.value] as String
        channel = options[InternalOption.VIDEO_CHANNEL.value] as String
        category = options[InternalOption.VIDEO_CATEGORY.value] as String
        createdAt = options[InternalOption.VIDEO_CREATED_AT_DATE.value] as String
        exhibitedAt = options[InternalOption.VIDEO_EXHIBITED_AT_DATE.value] as String
        isSubscriberOnly = options[InternalOption.VIDEO_IS_SUBSCRIBER_ONLY.value] as Boolean
        isArchived = options[InternalOption.VIDEO_IS_ARCHIVED.value] as Boolean
        channelId = options[InternalOption.VIDEO_CHANNEL_ID.value] as Int
        programId = options[InternalOption.VIDEO_PROGRAM_ID.value] as Int
        // Optional field, so it is null when absent, unlike the required Int fields above.
        serviceId = options[InternalOption.VIDEO_SERVICE_ID.value] as? Int
    }
}

/**
 * Returns an empty map when the entry is missing or is not a Map.
 */
internal fun Options.getVideoLanguages() =
    options[InternalOption.VIDEO_LANGUAGES.value]
        ?.let { it as? Map<String, List<String>> }
        ?: mapOf()

internal fun Options.isBackButtonEnabled(): Boolean =
    get(PlayerOption.ENABLE_BACK_BUTTON.value)
                as? Boolean ?: false
