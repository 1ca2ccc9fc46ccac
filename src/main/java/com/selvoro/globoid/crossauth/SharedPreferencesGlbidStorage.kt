/*
 * Stores each GlbidStorage key as a String entry in the given SharedPreferences; get returns null
 * for absent keys.
 */
package com.selvoro.globoid.crossauth

import android.content.SharedPreferences

/**
 * Uses SharedPreferences to store Glb id.
 */
class SharedPreferencesGlbidStorage(val sharedPreferences: SharedPreferences) : GlbidStorage {

    override fun get(key: String): String? {
        return sharedPreferences.getString(key, null)
    }

    override fun set(key: String, value: String) {
        // apply() commits to disk asynchronously, but later reads through the same
        // SharedPreferences see the value at once.
        sharedPreferences.edit().putString(key, value).apply()
    }

    override fun remove(key: String) {
        sharedPreferences.edit().remove(key).apply()
    }


}
