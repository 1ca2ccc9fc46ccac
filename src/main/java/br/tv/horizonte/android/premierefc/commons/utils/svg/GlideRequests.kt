/*
 * Wraps a Glide RequestManager so that each typed request comes back as a GlideRequest, which
 * keeps that type through later load calls.
 */
package br.tv.horizonte.android.premierefc.commons.utils.svg

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestManager

/**
 * The request manager that GlideApp hands out: its loads are GlideRequests.
 */
class GlideRequests(private val requestManager: RequestManager) {

    fun asDrawable(): GlideRequest<Drawable> = GlideRequest(Drawable::class.java, requestManager.asDrawable())

    fun asBitmap(): GlideRequest<Bitmap> = GlideRequest(Bitmap::class.java, requestManager.asBitmap())

    /**
     * Plain loads decode to a Drawable: the string or resource id goes through asDrawable first.
     */
    fun load(string: String?): GlideRequest<Drawable> = asDrawable().load(string)

    fun load(resourceId: Int?): GlideRequest<Drawable> = asDrawable().load(resourceId)
}
