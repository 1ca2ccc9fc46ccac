/*
 * Reads strings and colors through a weakly held application context and returns fallback values
 * once that context is gone.
 */
package tv.com.selvoro.sessioncontroller.tools.utils

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference

class ContextResourceReader(context: Context) : ResourceReaderProtocol {

    private val context = WeakReference(context.applicationContext)

    override fun string(@StringRes id: Int): String {
        // If the context was collected, callers get the literal text "null" here and color 0
        // below, not an exception.
        return context.get()?.getString(id) ?: "null"
    }

    override fun color(@ColorRes id: Int): Int {
        return context.get()?.let {
            ContextCompat.getColor(it, id)
        } ?: 0
    }
}
