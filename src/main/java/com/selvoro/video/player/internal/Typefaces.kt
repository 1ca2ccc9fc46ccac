package com.selvoro.video.player.internal

import android.content.Context
import android.graphics.Typeface
import com.selvoro.video.player.util.FontProvider
import io.meltaria.player.base.BaseObject

/**
 * The fonts of the option lists; setTypeface hands the loaded typeface to apply.
 */
internal object Typefaces {
    val OPEN_SANS_REGULAR: (Context) -> Typeface = FontProvider::getOpenSansRegular
    val OPEN_SANS_BOLD: (Context) -> Typeface = FontProvider::getOpenSansBold

    fun setTypeface(font: (Context) -> Typeface, apply: (Typeface) -> Unit) {
        apply(font(BaseObject.applicationContext))
    }
}
