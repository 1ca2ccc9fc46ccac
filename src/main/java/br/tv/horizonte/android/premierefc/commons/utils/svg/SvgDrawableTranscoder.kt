/*
 * A Glide transcoder that wraps a decoded Bitmap in a BitmapDrawable built with the given
 * Resources, so the drawable takes its density from them; AppGlideModule registers it for the
 * Bitmap to BitmapDrawable step.
 */
package br.tv.horizonte.android.premierefc.commons.utils.svg

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder

class SvgDrawableTranscoder(
        private val res: Resources
) : ResourceTranscoder<Bitmap, BitmapDrawable> {
    override fun transcode(toTranscode: Resource<Bitmap>, options: Options): Resource<BitmapDrawable> {
        return SimpleResource(BitmapDrawable(res, toTranscode.get()))
    }
}
