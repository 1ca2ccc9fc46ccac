@file:JvmName("StringLoaderKt")

package tv.com.selvoro.commons.utils

import androidx.annotation.StringRes

/**
 * Top-level shortcut for StringLoader.string, so StringLoader.setup must run first.
 */
fun string(@StringRes id: Int): String {
    return StringLoader.string(id)
}
