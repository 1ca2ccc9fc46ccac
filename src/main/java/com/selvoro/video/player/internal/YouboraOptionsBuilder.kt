/*
 * Builds a Youbora plugin Options object from optional video, playback and session data. build()
 * creates a fresh Options, fills account and content fields, then custom dimensions, then sets
 * adsAfterStop, so each call returns a new object. Content metadata is written straight onto the
 * options as a side effect of building the metadata Bundle. Most inputs are nullable and either
 * pass through as null or go through toDimension.
 */
package com.selvoro.video.player.internal

import android.content.Context
import android.os.Bundle
import com.npaw.youbora.lib6.plugin.Options
import com.selvoro.video.player.util.TvDetector
import io.meltaria.player.base.BaseObject
import io.meltaria.player.components.Playback
import java.util.Locale
import java.util.UUID

internal class YouboraOptionsBuilder(
    private val videoInfo: VideoInfo? = null,
    private val activePlayback: Playback? = null,
    val videoSessionId: String? = null,
    private val youboraAccount: String,
    private val globoId: String? = null,
    private val source: String? = null,
    private val disableAds: Boolean? = null,
    private val streamId: String? = null,
    private val cdnAttempts: Int? = null,
    private val wasFallbackUsed: Boolean? = null,
    private val context: Context? = BaseObject.applicationContext
) {

    companion object

    private fun packageNameDimension(): String = context?.packageName.toDimension()

    // Only reported when the CDN was validated; then tells whether validation passed.
    private fun Cdn.validationResult(): String? =
        if (isValidated) (!isValidationFailed).toString() else null

    private fun applyAccountOptions(youboraOptions: Options) {
        youboraOptions.accountCode = youboraAccount
        youboraOptions.isEnabled = true
        youboraOptions.username = globoId
        // Without a session id a random UUID is used, so each build() call then gets a different
        // transaction code.
        youboraOptions.contentTransactionCode = videoSessionId ?: UUID.randomUUID().toString()
        // Besides returning the Bundle, this call sets the title, live flag, CDN, DRM, resource
        // and duration on the options.
        youboraOptions.contentMetadata = buildContentMetadata(youboraOptions, videoInfo)
    }

    private fun applyCustomDimensions(youboraOptions: Options, videoInfo: VideoInfo?) {
        // Dimensions 5, 9, 10, 12 and 13 are never set; each line writes its own field.
        youboraOptions.contentCustomDimension1 = source
        youboraOptions.contentCustomDimension2 = videoInfo?.programId.toDimension()
        youboraOptions.contentCustomDimension3 = videoInfo?.channelId.toDimension()
        // Lowercasing uses the device default locale, so the result can differ between locales.
        youboraOptions.contentCustomDimension6 =
            videoInfo?.contentType.toDimension().lowercase(Locale.getDefault())
        youboraOptions.contentCustomDimension4 = "33.3.0"
        youboraOptions.contentCustomDimension7 = packageNameDimension()
        youboraOptions.contentCustomDimension8 = platform()
        youboraOptions.contentCustomDimension11 = videoInfo?.serviceId?.toString()
        // A null cdnAttempts leaves dimension 14 null instead of going through toDimension.
        youboraOptions.contentCustomDimension14 = cdnAttempts?.toDimension()
        youboraOptions.contentCustomDimension15 = videoInfo?.cdn?.id
        youboraOptions.contentCustomDimension16 = wasFallbackUsed?.toString()
        // Example: validated and passed gives "true", validated and failed gives "false", and
        // unvalidated or missing cdn gives null.
        youboraOptions.contentCustomDimension17 = videoInfo?.cdn?.validationResult()
        youboraOptions.contentCustomDimension18 = streamId
        youboraOptions.contentCustomDimension19 = disableAds?.toString()
        youboraOptions.contentCustomDimension20 = videoInfo?.cdn?.isValidated?.toString()
    }

    private fun buildContentMetadata(youboraOptions: Options, videoInfo: VideoInfo?): Bundle {
        val metadata = Bundle()
        youboraOptions.contentTitle = videoInfo?.title.toDimension()
        youboraOptions.contentIsLive = videoInfo?.isLive
        // Uppercased CDN name, or an empty string when there is no cdn or no name.
        youboraOptions.contentCdn = videoInfo?.cdn?.name?.uppercase(Locale.getDefault()) ?: ""
        youboraOptions.contentDrm = videoInfo?.drm
        val playback = activePlayback
        // Duration is set only when there is both an active playback and video info; with playback
        // but no info it is left untouched, and without playback it is cleared to null.
        if (playback != null) {
            youboraOptions.contentResource = playback.source
            if (videoInfo != null) {
                youboraOptions.contentDuration =
                    if (videoInfo.isLive) 0.0 else videoInfo.duration.toDouble() / 1000
            }
        } else {
            youboraOptions.contentDuration = null
        }
        return metadata
    }

    /**
     * Evaluated on each build, choosing the TV label when TvDetector reports a TV build.
     */
    private fun platform(): String = if (TvDetector.isTvBuild()) "androidtv" else "android"

    fun build(): Options {
        val options = Options()
        applyAccountOptions(options)
        applyCustomDimensions(options, videoInfo)
        // Set last, after account fields and custom dimensions are filled.
        options.adsAfterStop = 1
        return options
    }
}
