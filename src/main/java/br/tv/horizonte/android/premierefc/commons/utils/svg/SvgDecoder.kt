/*
 * Glide decoder that parses an SVG stream with AndroidSVG and renders it into an ARGB_8888 bitmap
 * of exactly the requested width and height.
 */
package br.tv.horizonte.android.premierefc.commons.utils.svg

import android.graphics.Bitmap
import android.graphics.Canvas
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import java.io.IOException
import java.io.InputStream

class SvgDecoder : ResourceDecoder<InputStream, Bitmap> {
    override fun handles(source: InputStream, options: Options): Boolean {
        // TODO: can we sniff for svg?
        return true
    }

    @Throws(IOException::class)
    override fun decode(source: InputStream, width: Int, height: Int, options: Options): Resource<Bitmap>? {
        try {
            val svg = SVG.getFromInputStream(source)
            // Overriding the document size with the requested size makes the rendered picture
            // match the bitmap it is drawn into.
            svg.documentWidth = width.toFloat()
            svg.documentHeight = height.toFloat()
            val picture = svg.renderToPicture(width, height)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            picture.draw(canvas)
            return SimpleResource(bitmap)
        } catch (ex: SVGParseException) {
            // Parse errors are rethrown as IOException, the type decode declares, so Glide treats
            // them as a failed load.
            throw IOException("Cannot load SVG from stream", ex)
        }
    }
}
