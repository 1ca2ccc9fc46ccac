/*
 * Global access point for resources. Setup must run before string or color, or the lateinit reader
 * throws. Passing a context wraps its application context in ContextResourceReader.
 */
package tv.com.selvoro.sessioncontroller.tools.utils

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.StringRes

object ResourceLoader {
    private lateinit var resourceReader: ResourceReaderProtocol

    fun setup(resourceReader: ResourceReaderProtocol) {
        this.resourceReader = resourceReader
    }

    fun setup(context: Context) {
        setup(ContextResourceReader(context.applicationContext))
    }

    fun string(@StringRes id: Int): String {
        return resourceReader.string(id)
    }

    fun color(@ColorRes id: Int): Int {
        return resourceReader.color(id)
    }
}
