/*
 * Loads DVR seek thumbnails for a playback moment and shows them, with a time label, in an
 * ImageView. showThumb stores the thumb base URL and the target view, then snaps the requested
 * moment down to ten seconds. It hands that moment to the base class loadThumb, which builds the
 * URL here and loads it into a target from createTarget. Each new target records its moment as the
 * latest request, so showThumbBitmap drops bitmaps for older moments. The duration saved by
 * showThumb feeds buildLabel.
 */
package com.selvoro.video.player.internal

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.R
import io.meltaria.player.base.NamedType
import io.meltaria.player.components.Playback
import io.meltaria.player.extensions.asTimeInterval
import kotlin.math.abs
import kotlin.math.floor

internal class DvrThumbnailLoader(context: Context?) : ThumbnailLoader(context) {
    private var thumbBaseUrl: String? = null
    private var duration: Double = 0.0
    private var requestedMoment: String? = null

    // Integer division first, then floor, so the value snaps to a multiple of ten
    private fun roundToTens(currentTime: Long): Long = (floor((currentTime / 10).toDouble()) * 10).toLong()

    /**
     * Adds the seek offset to the playback date and rounds down. For example, 25 and 1000 give
     * 1020, and that string is both the utc value in the URL and the staleness key.
     */
    private fun loadThumbAt(seekPosition: Int, currentTime: Long, videoInfo: VideoInfo?) {
        val seconds = roundToTens(seekPosition + currentTime)

        AppLogger.debug(TAG, "Thumb for seconds -> $seconds")

        loadThumb(videoInfo, seconds.toString())
    }

    override fun showThumb(
        positionInSeconds: Int?,
        playback: Playback?,
        imageView: ImageView,
        videoInfo: VideoInfo?
    ) {
        if (playback == null) return
        // Set before loading because buildThumbUrl reads it while the URL is built.
        thumbBaseUrl = Environment.fromOptions(playback.options).liveThumb
        setImageView(imageView)
        loadThumbAt(positionInSeconds ?: 0, playback.currentDate ?: 0L, videoInfo)
        // Stored after the load so that buildLabel can measure the gap against it.
        duration = playback.duration
    }

    override fun showThumbBitmap(positionInSeconds: Int?, minute: String?, bitmap: Bitmap?) {
        // A thumb loaded for a moment other than the most recently requested one is ignored.
        if (bitmap != null && minute != requestedMoment) return
        // A null bitmap always clears the view, whatever moment it came with.
        bitmap?.let {
            showBitmap(it)
        } ?: clearImage()
    }

    override fun buildThumbUrl(videoInfo: VideoInfo?, thumbMoment: String): String? {
        return videoInfo?.let { "${thumbBaseUrl}/${it.videoId}/snapshot/172/97/?utc=$thumbMoment" }
    }

    override fun createTarget(minute: String, positionInSeconds: Int?): ThumbnailTarget {
        // The target carries its moment, so a late thumb for an earlier moment can be told apart.
        requestedMoment = minute
        return ThumbnailTarget(this, minute)
    }

    override fun buildLabel(playback: Playback?): String? {
        val isLiveContent = (playback?.options?.get(PlayerOption.IS_LIVE_CONTENT.value) as? Boolean) ?: false
        // This is the absolute gap between getAspectRatio() and the stored duration, formatted as
        // an interval. A gap of "00:00" falls through to the live or watch-now string, and missing
        // resources give an empty label.
        val time = abs(getAspectRatio() - duration).asTimeInterval()
        val resources = getContext()?.resources
        return when {
            time != "00:00" -> "Há $time"
            isLiveContent -> resources?.getString(R.string.thumb_seek_live)
            else -> resources?.getString(R.string.thumb_seek_watch_now)
        } ?: ""
    }

    companion object : NamedType {
        private const val TAG = "DVRThumbseek"
        override val name: String
            get() = getTag()
        private fun getTag() = TAG
    }
}
