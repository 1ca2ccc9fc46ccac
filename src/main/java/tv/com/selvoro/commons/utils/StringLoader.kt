package tv.com.selvoro.commons.utils

import android.content.Context
import androidx.annotation.StringRes

object StringLoader {
    /**
     * setup must run before string is called, or an UninitializedPropertyAccessException is
     * thrown. Only the application context is kept; a later setup call replaces it.
     */
    private lateinit var context: Context

    fun setup(context: Context) {
        this.context = context.applicationContext
    }

    fun string(@StringRes id: Int): String {
        return context.getString(id)
    }
}
