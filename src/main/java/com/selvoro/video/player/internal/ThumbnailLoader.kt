/*
 * Base for thumbnail loaders that fetch a bitmap with Glide and show it with rounded corners in an
 * ImageView. Subclasses supply the URL, the Glide target and the label. loadThumb builds the URL
 * and loads the result into the subclass target. setImageView must run before a bitmap is shown,
 * or the display calls do nothing. The aspect ratio is only stored here, for subclasses to read.
 */
package com.selvoro.video.player.internal

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.selvoro.video.player.R
import io.meltaria.player.components.Playback
import io.meltaria.player.extensions.inPixels

internal abstract class ThumbnailLoader(private val context: Context?) {

    private var aspectRatio: Double = 0.0

    private var imageView: ImageView? = null

    fun getContext(): Context?
        = context

    fun getAspectRatio()
        = aspectRatio

    fun setAspectRatio(aspectRatio: Double) {
        this.aspectRatio = aspectRatio
    }

    abstract fun showThumb(
        positionInSeconds: Int?,
        playback: Playback?,
        imageView: ImageView,
        videoInfo: VideoInfo?
    )

    abstract fun showThumbBitmap(
        positionInSeconds: Int? = null,
        minute: String? = null,
        bitmap: Bitmap? = null
    )

    /**
     * Does nothing without a context, because the rounded drawable needs its resources. The corner
     * radius dimension is converted to pixels.
     */
    protected fun showBitmap(bitmap: Bitmap) {
        context?.resources?.let {
            val roundedImg = RoundedBitmapDrawableFactory.create(it, bitmap).apply {
                cornerRadius = R.dimen.thumb_view_corner_radius.inPixels()
            }
            showDrawable(roundedImg)
        }
    }

    abstract fun buildThumbUrl(videoInfo: VideoInfo?, thumbMoment: String): String?

    abstract fun buildLabel(playback: Playback?): String?

    abstract fun createTarget(minute: String, positionInSeconds: Int?): CustomTarget<Bitmap>

    fun setImageView(imageView: ImageView?) {
        this.imageView = imageView
    }

    protected fun showDrawable(thumb: RoundedBitmapDrawable) {
        imageView?.setImageDrawable(thumb)
    }

    protected fun clearImage() {
        imageView?.setImageResource(android.R.color.transparent)
    }

    /**
     * Returns without loading if there is no context or the subclass builds no URL. The target
     * gets the same minute string that went into the URL.
     */
    protected fun loadThumb(videoInfo: VideoInfo?, minute: String, positionInSeconds: Int? = null) {
        context ?: return
        buildThumbUrl(videoInfo, minute)?.let { thumbnailImageUrl ->
            Glide.with(context)
                .asBitmap()
                .load(thumbnailImageUrl)
                .into(createTarget(minute, positionInSeconds))
        }
    }
}
