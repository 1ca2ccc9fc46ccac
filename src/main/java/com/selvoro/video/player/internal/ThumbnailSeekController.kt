/*
 * Shows seek thumbnails and a time label through a swappable ThumbnailLoader. The DVR loader is
 * used when DVR is available and the thumbseek loader otherwise. The listener given to setListener
 * is passed along on every showThumb call.
 */
package com.selvoro.video.player.internal

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import io.meltaria.player.base.NamedType
import io.meltaria.player.components.Playback

internal class ThumbnailSeekController(private val context: Context?) {
    private var thumbnailProvider: ThumbnailLoader = ThumbseekThumbnailProvider(context)
    private var listener: VideoInfo? = null

    fun setListener(listener: VideoInfo?) {
        this.listener = listener
    }

    fun showThumbnail(positionInSeconds: Int?, playback: Playback?, imageView: ImageView, seekTime: TextView?) {
        thumbnailProvider.showThumb(positionInSeconds, playback, imageView, listener)
        // With a null position only the thumbnail call is made, and the label text is left
        // unchanged.
        positionInSeconds?.let {
            // The position is set before buildLabel reads it, on the same provider instance.
            getThumbnailProvider().setAspectRatio(it.toDouble())
            seekTime?.text = getThumbnailProvider().buildLabel(playback)
        }
    }

    fun setDvrAvailable(dvrAvailable: Boolean) {
        if (dvrAvailable) {
            // Each call builds a new loader, dropping any state held by the previous one.
            thumbnailProvider = DvrThumbnailLoader(context)
        } else {
            thumbnailProvider = ThumbseekThumbnailProvider(context)
        }
    }

    fun getThumbnailProvider(): ThumbnailLoader = thumbnailProvider

    companion object : NamedType {
        override val name = "thumbseek"
    }
}
