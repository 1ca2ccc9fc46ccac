/*
 * Shows seek-preview thumbnails cut from per-minute tile images, each stacking twelve
 * 96-pixel-tall frames, one per 5 seconds. showThumb skips positions in the same 5-second bucket
 * as the last one. updateThumbnail then either reuses the cached tile for an unchanged minute or
 * asks the base loader to fetch it. showThumbBitmap receives the tile, caches it and crops the
 * frame, and requestedMinute lets it discard tiles that arrive late for an earlier minute.
 */
package com.selvoro.video.player.internal

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import io.meltaria.player.base.NamedType
import io.meltaria.player.components.Playback
import io.meltaria.player.extensions.asTimeInterval
import kotlin.math.abs

internal class ThumbseekThumbnailProvider(context: Context?) : ThumbnailLoader(context) {

    companion object : NamedType {
        override val name = "VODThumbseek"
    }

    private var lastMinute: String? = null
    private var lastPositionInSeconds: Int? = null
    private var lastBitmap: Bitmap? = null
    private var requestedMinute: String? = null

    // Each tile holds one thumbnail per 5 seconds of a minute
    private fun thumbIndex(positionInSeconds: Int): Int = positionInSeconds % 60 / 5

    private fun updateThumbnail(videoInfo: VideoInfo?, minute: String, positionInSeconds: Int) {
        AppLogger.info(name, positionInSeconds.toString())

        lastPositionInSeconds = positionInSeconds
        // Recorded before loading so showThumbBitmap can tell whether an arriving tile is still
        // the one wanted.
        requestedMinute = minute
        if (lastMinute == null || lastMinute != minute) {
            loadThumb(videoInfo, minute, positionInSeconds)
        } else {
            showThumbBitmap(positionInSeconds, minute, lastBitmap)
        }
    }

    override fun buildThumbUrl(videoInfo: VideoInfo?, thumbMoment: String): String? {
        val path = videoInfo?.thumbsPreviewBaseUrl

        return path?.let {
            "$it/x96/tile/$thumbMoment.jpg"
        }
    }

    override fun buildLabel(playback: Playback?) = getAspectRatio().asTimeInterval()

    override fun showThumb(
        positionInSeconds: Int?,
        playback: Playback?,
        imageView: ImageView,
        videoInfo: VideoInfo?
    ) {
        positionInSeconds?.let { intValue ->
            setImageView(imageView)
            AppLogger.debug(name, "positionInSeconds -> $intValue")
            lastPositionInSeconds?.let { lastValue ->
                AppLogger.debug(name, "Abs -> ${abs(intValue - lastValue)}")
                // Example: 128 after 125 gives bucket 25 both times, so nothing is redrawn.
                if (isSameThumbBucket(intValue, lastValue)) {
                    return
                }
            }
            updateThumbnail(videoInfo, (intValue / 60).toString(), intValue)
        }
    }

    private fun isSameThumbBucket(currentPositionInSeconds: Int, lastPositionInSeconds: Int): Boolean =
        currentPositionInSeconds / 5 == lastPositionInSeconds / 5

    override fun showThumbBitmap(positionInSeconds: Int?, minute: String?, bitmap: Bitmap?) {
        // A tile loaded for a minute other than the most recently requested one is ignored.
        if (bitmap != null && minute != requestedMinute) return
        // A null tile skips the stale check above and always clears the cached state and the
        // image. The next position therefore bypasses the bucket check and loads its tile afresh.
        if (bitmap == null) {
            reset()
        } else {
            lastBitmap = bitmap
            lastMinute = minute
            positionInSeconds?.let {
                cropThumbnail(it, bitmap)?.let { ba -> showBitmap(ba) }
            }
        }
    }

    private fun cropThumbnail(positionInSeconds: Int, bitmap: Bitmap): Bitmap? {
        return try {
            lastBitmap?.let {
                Bitmap.createBitmap(
                    it,
                    0,
                    thumbIndex(positionInSeconds) * 96,
                    bitmap.width,
                    96
                )
            }
        } catch (exception: IllegalArgumentException) {
            clearImage()
            null
        }
    }

    private fun reset() {
        lastMinute = null
        lastPositionInSeconds = null
        lastBitmap = null
        clearImage()
    }

    override fun createTarget(minute: String, positionInSeconds: Int?): ThumbnailTarget =
        ThumbnailTarget(this, minute, positionInSeconds)
}
