/*
 * Top-level shortcuts that forward to ResourceLoader, so they also need its setup first.
 */
@file:JvmName("ResourceLoaderKt")

package tv.com.selvoro.sessioncontroller.tools.utils

import androidx.annotation.ColorRes
import androidx.annotation.StringRes

fun color(@ColorRes id: Int): Int {
    return ResourceLoader.color(id)
}

fun string(@StringRes id: Int): String {
    return ResourceLoader.string(id)
}
