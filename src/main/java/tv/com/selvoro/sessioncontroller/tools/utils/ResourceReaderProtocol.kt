/*
 * Resource lookup contract, so ResourceLoader can use ContextResourceReader or any other
 * implementation.
 */
package tv.com.selvoro.sessioncontroller.tools.utils

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes

interface ResourceReaderProtocol {
    fun string(@StringRes id: Int): String

    @ColorInt
    fun color(@ColorRes id: Int): Int
}
