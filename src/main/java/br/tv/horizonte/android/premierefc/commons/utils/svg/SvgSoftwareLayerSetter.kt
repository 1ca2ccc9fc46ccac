/*
 * Glide request listener that switches the ImageView behind a request to a hardware layer, on both
 * success and failure.
 */
package br.tv.horizonte.android.premierefc.commons.utils.svg

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget

class SvgSoftwareLayerSetter : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any, target: com.bumptech.glide.request.target.Target<Drawable>, isFirstResource: Boolean): Boolean {
        // The target must be an ImageViewTarget; any other target type makes this cast throw.
        val view = (target as ImageViewTarget<*>).view
        view.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null)
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: com.bumptech.glide.request.target.Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        val view = (target as ImageViewTarget<*>).view
        view.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null)
        // Returning false leaves Glide to deliver the drawable to the target as usual.
        return false
    }
}
