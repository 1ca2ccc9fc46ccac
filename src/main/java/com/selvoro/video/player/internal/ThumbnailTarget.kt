/*
 * Glide reports the load outcome here: on success the minute, position and bitmap go to the
 * loader's showThumbBitmap, and on failure showThumbBitmap is called with no arguments; both cases
 * log under TvThumbSeekPlugin's name.
 */
package com.selvoro.video.player.internal

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * A [com.bumptech.glide.request.target.CustomTarget] that hands the loaded thumbnail bitmap to the loader.
 */
internal class ThumbnailTarget(private val template: ThumbnailLoader,
                               private val minute: String? = null,
                               private val positionInSeconds: Int? = null) : CustomTarget<Bitmap>() {
    /**
     * This target keeps no state of its own, so there is nothing to release when the load is
     * cleared.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // The arguments go in position, minute, bitmap order, unlike the constructor's
        // minute-then-position order.
        template.showThumbBitmap(positionInSeconds, minute, resource)
        AppLogger.debug(TvThumbSeekPlugin.name, "Sent ${TvThumbSeekPlugin.name} request.")
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        template.showThumbBitmap()
        AppLogger.debug(TvThumbSeekPlugin.name, "Couldn't stream image.")
    }
}
