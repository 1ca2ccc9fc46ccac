/*
 * Adapts a Picasso load callback to a ThumbSeekRenderer. A loaded bitmap is passed on with this
 * target's minute and moment, a failure calls onThumbLoaded with no arguments, and each outcome is
 * logged under the DVR thumbseek name.
 */
package com.selvoro.video.player.plugin.control.thumbseek

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.selvoro.video.player.logging.PlayerLogger

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class ThumbseekTarget(
    private val thumbseekTemplate: ThumbSeekRenderer,
    private val moment: String? = null,
    private val minute: Int? = null
) : Target {
    override fun onBitmapFailed(errorDrawable: Drawable?) {
        thumbseekTemplate.onThumbLoaded()
        PlayerLogger.debug(DvrThumbseekTemplate.name, "Couldn't stream image.")
    }

    override fun onBitmapLoaded(
        bitmap: Bitmap,
        from: Picasso.LoadedFrom
    ) {
        thumbseekTemplate.onThumbLoaded(
            minute,
            moment,
            bitmap
        )
        PlayerLogger.debug(DvrThumbseekTemplate.name, "Sent ${DvrThumbseekTemplate.name} request.")
    }

    /**
     * No placeholder handling is done before the load.
     */
    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
    }
}
