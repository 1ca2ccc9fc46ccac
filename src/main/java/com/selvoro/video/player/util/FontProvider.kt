/*
 * Each getter loads one bundled font resource through a shared helper.
 */
package com.selvoro.video.player.util

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.selvoro.video.player.R

/**
 * The player's fonts (res/font); the default typeface where one cannot be loaded.
 */
object FontProvider {
    fun getOpenSansRegular(context: Context): Typeface = load(context, R.font.open_sans_regular)

    fun getOpenSansBold(context: Context): Typeface = load(context, R.font.open_sans_bold)

    fun getProximaNovaBold(context: Context): Typeface = load(context, R.font.proxima_nova_bold)

    /**
     * A null from getFont becomes Typeface.DEFAULT, so callers always receive a non-null Typeface.
     */
    private fun load(context: Context, font: Int): Typeface = ResourcesCompat.getFont(context, font) ?: Typeface.DEFAULT
}
