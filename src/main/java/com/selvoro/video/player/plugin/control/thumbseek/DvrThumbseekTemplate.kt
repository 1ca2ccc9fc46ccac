/*
 * Renders DVR seek thumbnails by turning a seek offset into an absolute moment and asking the
 * inherited loader for a snapshot at that moment. loadThumb stores the live-thumb base URL from
 * the playback's options and attaches the image view. It then computes the moment from the
 * playback's current date plus the seek second, and records the duration that getTimeLabel later
 * measures against. buildSnapshotUrl joins the base URL, poster path and moment, and onThumbLoaded
 * rounds a received bitmap's corners or clears the image when none arrives.
 */
package com.selvoro.video.player.plugin.control.thumbseek

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

import com.selvoro.video.player.logging.PlayerLogger
import com.selvoro.video.player.plugin.container.VideoInfo
import com.selvoro.video.player.util.Environment

import io.meltaria.player.base.NamedType
import io.meltaria.player.components.Playback
import io.meltaria.player.extensions.asTimeInterval

import kotlin.math.abs

class DvrThumbseekTemplate(context: Context) : ThumbSeekRenderer(context) {

    private var baseUrl: String? = null
    private var lastDuration: Double = 0.0

    private fun Long.floorToTenSeconds(): Long {
        // Integer division already truncates, so 1234567 becomes 1234560. Snapping to a 10-second
        // grid makes nearby seek positions build the same snapshot URL.
        return (Math.floor((this / 10).toDouble()) * 10).toLong()
    }

    private fun showThumbAtSecond(seekPositionSeconds: Int, currentDate: Long, videoInfo: VideoInfo?) {
        // For example, currentDate 1000 and a seek of 57 seconds give 1057, floored to 1050.
        val thumbMoment = (currentDate + seekPositionSeconds).floorToTenSeconds()
        PlayerLogger.debug(name, "Thumb for seconds -> $thumbMoment")

        loadSnapshot(
            videoInfo = videoInfo,
            thumbMoment = thumbMoment.toString()
        )
    }

    override fun createTarget(minute: String, second: Int?): ThumbseekTarget {
        return ThumbseekTarget(this)
    }

    override fun getTimeLabel(): String {
        // Distance from the hovered position to the duration stored by the last loadThumb:
        // position 90 with duration 120 gives 30. It is shown with a leading minus, but a zero
        // distance keeps the plain "00:00".
        val totalSeconds = abs(positionSeconds - lastDuration)
        val seekTimeLabel = totalSeconds.asTimeInterval()

        return if (seekTimeLabel != "00:00") {
            "-$seekTimeLabel"
        } else {
            seekTimeLabel
        }
    }

    override fun buildSnapshotUrl(
        videoInfo: VideoInfo?,
        thumbMoment: String
    ): String? {
        // Returns null without video info, otherwise the snapshot path with the moment as the utc
        // query value.
        return videoInfo?.let {
            "$baseUrl/${videoInfo.playbackInfo?.posterUrl}" +
                    "/snapshot/172/97/?utc=" +
                    thumbMoment
        }
    }

    override fun loadThumb(
        second: Int?,
        playback: Playback?,
        imageView: ImageView,
        videoInfo: VideoInfo?
    ) {
        playback?.let {
            baseUrl = Environment.fromOptions(it.options).liveThumb
            setImageView(imageView)
            showThumbAtSecond(
                seekPositionSeconds = second ?: 0,
                currentDate = it.currentDate ?: 0,
                videoInfo = videoInfo
            )
            // getTimeLabel reads this, so the label follows the duration seen on the latest
            // loadThumb call.
            lastDuration = it.duration
        }
    }

    override fun onThumbLoaded(
        second: Int?,
        moment: String?,
        bitmap: Bitmap?
    ) {
        bitmap?.let {
            applyRoundedCorners(it)
        } ?: run {
            clearImage()
        }
    }

    /**
     * The companion doubles as the NamedType whose name ThumbseekTarget uses as its log tag.
     */
    companion object DvrThumbseek : NamedType {
        private var templateName = "DVRThumbseek"

        override val name: String
            get() = templateName
    }
}
