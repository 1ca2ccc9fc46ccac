/*
 * Sets up Glide for the app. It registers a decoder from InputStream to Bitmap and a transcoder
 * that wraps that Bitmap in a BitmapDrawable. It also provides two static load helpers that add an
 * optional placeholder and show the result in an ImageView. Only the URL helper attaches an
 * SvgSoftwareLayerSetter listener.
 */
package br.tv.horizonte.android.premierefc.commons.utils.svg

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import java.io.InputStream

@GlideModule
class AppGlideModule : com.bumptech.glide.module.AppGlideModule() {
    /**
     * Returning false stops Glide from reading modules declared in the manifest, so only this
     * annotated module configures it.
     */
    override fun isManifestParsingEnabled(): Boolean = false
    companion object {
        private fun GlideRequest<Drawable>.withPlaceholder(placeholderId: Int) =
                if (placeholderId == 0)
                    this
                else
                    placeholder(placeholderId)

        fun load(context: Context, url: String, into: ImageView, placeholderId: Int = 0) {
            GlideApp.with(context)
                    .load(url)
                    .withPlaceholder(placeholderId)
                    .listener(SvgSoftwareLayerSetter())
                    .into(into)
        }

        fun load(context: Context, resId: Int, into: ImageView, placeholderId: Int = 0) {
            GlideApp.with(context)
                    .load(resId)
                    .withPlaceholder(placeholderId)
                    .into(into)
        }
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry
            .register(
                    Bitmap::class.java,
                    BitmapDrawable::class.java,
                    SvgDrawableTranscoder(context.resources)
            )
            .append(
                    InputStream::class.java,
                    Bitmap::class.java,
                    SvgDecoder()
            )
    }
}
