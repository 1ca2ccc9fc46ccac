/*
 * Shows a floating seek preview over a seekbar: a time label and an optional thumbnail placed at
 * the touch point. updateSeekPosition turns a percentage position into seconds of the active
 * playback and writes the time label. It also clamps the container's x within the seekbar width
 * and hands the seconds to a ThumbSeekController for the image. The controller exists only after
 * setVideoTimelineId, which also makes the image visible; until then each update hides the image.
 */
package com.selvoro.video.player.plugin.control.thumbseek

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.selvoro.video.player.R
import com.selvoro.video.player.plugin.container.VideoInfo
import com.selvoro.video.player.plugin.control.AndySeekbarPlugin

import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.extensions.asTimeInterval

import kotlin.math.max
import kotlin.math.min

class ThumbseekView : RelativeLayout {

    /**
     * Each constructor inflates the same layout, sets the seekbar's typeface on the time label and
     * starts hidden. The lazy lookups below resolve on first use, after inflation.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.thumbseek_view, this)
        seekTime.typeface = AndySeekbarPlugin.typeface
        visibility = View.GONE
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.thumbseek_view, this)
        seekTime.typeface = AndySeekbarPlugin.typeface
        visibility = View.GONE
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.thumbseek_view, this)
        seekTime.typeface = AndySeekbarPlugin.typeface
        visibility = View.GONE
    }

    private val seekTime: TextView by lazy { findViewById<TextView>(R.id.seek_time) }
    private val thumbImageView: ImageView by lazy { findViewById<ImageView>(R.id.thumb_image_view) }
    private val thumbSeekContainer: FrameLayout by lazy { findViewById<FrameLayout>(R.id.thumb_seek_container) }
    var thumbseekControl: ThumbSeekController? = null

    private fun updateSeekTime(position: Double, duration: Double): Double {
        // The position is a percentage: 25.0 of a 600-second duration gives 150 seconds.
        val seconds = duration * (position / 100.0)
        seekTime.text = seconds.asTimeInterval()
        return seconds
    }

    private fun computeThumbX(x: Int, seekBarWidth: Int): Float {
        val thumbSeekWidth = getThumbSeekWidth()

        // Centers the container on x, then clamps it. With width 200 on a 1000-wide seekbar, x 50
        // gives -50 and then 0, while x 980 gives 880, capped at 800.
        val boundedX = min((x - thumbSeekWidth / 2).toFloat(), (seekBarWidth - thumbSeekWidth).toFloat())
        val minBoundedX = max(boundedX, 0f)
        return minBoundedX
    }

    private fun getThumbSeekWidth(): Int {
        // Before the container is laid out its width is 0, so the dimension resource's width is
        // used.
        return if (thumbSeekContainer.width > 0) thumbSeekContainer.width else resources.getDimension(
            R.dimen.thumbseek_container_width
        ).toInt()
    }

    private fun updateThumb(position: Double, playback: Playback?, x: Float) {
        thumbSeekContainer.x = x
        // The elvis runs when the controller is null, and also when playback is null, since the
        // inner let then yields null.
        thumbseekControl?.let { thumbseekControl ->
            playback?.let {
                // toInt truncates, so 150.7 seconds becomes 150.
                thumbseekControl.showThumb(position.toInt(), it, thumbImageView, seekTime)
            }
        } ?: hideThumbImage()
    }

    private fun hideThumbImage() {
        thumbImageView.visibility = View.GONE
    }

    internal fun updateSeekPosition(
        position: Double,
        core: Core,
        x: Int,
        seekBarWidth: Int
    ) {
        core.activePlayback?.let { playback ->
            val duration = playback.duration
            val seconds = updateSeekTime(position, duration)
            updateThumb(seconds, playback, computeThumbX(x, seekBarWidth))
        }
    }

    internal fun setVideoTimelineId(videoInfo: VideoInfo) {
        // Each call replaces any earlier controller, and the image is reset to transparent before
        // new thumbs arrive.
        thumbseekControl = ThumbSeekController(context)
        thumbseekControl?.setVideoInfo(videoInfo)
        thumbImageView.setImageResource(android.R.color.transparent)
        thumbImageView.visibility = View.VISIBLE
    }

    internal fun setPlaybackActive(isActive: Boolean) {
        // Does nothing until setVideoTimelineId has created a controller.
        thumbseekControl?.setThumbSeekMode(isActive)
    }

    /**
     * Keeps the video's aspect ratio at the thumb's fixed height.
     */
    internal fun setVideoSize(videoWidth: Int, videoHeight: Int) {
        val thumbHeight = resources.getDimension(R.dimen.thumb_seek_height)
        thumbSeekContainer.layoutParams = thumbSeekContainer.layoutParams.apply {
            // For example, a 90-pixel height with a 1920x1080 video gives a width of 160.
            width = (thumbHeight * videoWidth / videoHeight).toInt()
        }
    }
}
