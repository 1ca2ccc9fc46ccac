/*
 * Opens an app-private SharedPreferences file named from the host package plus a fixed suffix. The
 * name is built lazily, so applicationContext must be set before the first get().
 */
package com.selvoro.video.player.internal

import android.content.Context
import android.content.SharedPreferences
import io.meltaria.player.base.BaseObject

internal object SharedPreferencesProvider {
    private val preferencesNameLazy = lazy {
        "${BaseObject.applicationContext.packageName}.com.selvoro.video.player.sharedPreferences"
    }

    private fun getPreferencesName() = preferencesNameLazy.value

    fun get(): SharedPreferences =
        BaseObject.applicationContext.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE)
}
