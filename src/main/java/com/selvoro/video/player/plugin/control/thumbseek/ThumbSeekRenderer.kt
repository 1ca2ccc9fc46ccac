package com.selvoro.video.player.plugin.control.thumbseek

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.selvoro.video.player.R
import com.selvoro.video.player.plugin.container.VideoInfo
import com.squareup.picasso.Picasso
import io.meltaria.player.components.Playback
import io.meltaria.player.extensions.inPixels

/**
 * Loads the seek preview of a moment of the video into an image view; subclasses build the
 * snapshot URL, the time label and how a loaded bitmap is shown.
 */
abstract class ThumbSeekRenderer(private val context: Context) {

    /**
     * The seek position in seconds that the time label is built for.
     */
    var positionSeconds: Int = 0

    private var imageView: ImageView? = null

    /**
     * Picasso keeps its targets weakly, so the renderer holds the last one until it loads.
     */
    private var target: ThumbseekTarget? = null

    abstract fun createTarget(minute: String, second: Int?): ThumbseekTarget

    abstract fun getTimeLabel(): String

    abstract fun buildSnapshotUrl(videoInfo: VideoInfo?, thumbMoment: String): String?

    abstract fun loadThumb(second: Int?, playback: Playback?, imageView: ImageView, videoInfo: VideoInfo?)

    abstract fun onThumbLoaded(second: Int? = null, moment: String? = null, bitmap: Bitmap? = null)

    fun setImageView(imageView: ImageView?) {
        this.imageView = imageView
    }

    protected fun loadSnapshot(videoInfo: VideoInfo?, thumbMoment: String, second: Int? = null) {
        val url = buildSnapshotUrl(videoInfo, thumbMoment) ?: return
        target = createTarget(thumbMoment, second).also { Picasso.with(context).load(url).into(it) }
    }

    protected fun applyRoundedCorners(bitmap: Bitmap) {
        imageView?.setImageDrawable(RoundedBitmapDrawableFactory.create(context.resources, bitmap).apply {
            cornerRadius = R.dimen.thumb_view_corner_radius.inPixels()
        })
    }

    protected fun clearImage() {
        imageView?.setImageResource(android.R.color.transparent)
    }
}
