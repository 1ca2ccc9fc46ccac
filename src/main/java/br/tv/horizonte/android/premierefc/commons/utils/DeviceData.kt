/*
 * Keeps a random per-install UUID in private SharedPreferences. setup must run before instance is
 * read. The UUID is created on the first read of deviceUuid and persists until resetDeviceUuid
 * replaces it.
 */
package br.tv.horizonte.android.premierefc.commons.utils

import android.content.Context
import android.content.SharedPreferences

import java.util.UUID

class DeviceData private constructor(context: Context) {

    private val sharedPreferences: SharedPreferences

    init {
        this.sharedPreferences = context.getSharedPreferences(PREF_NAME, android.content.Context.MODE_PRIVATE)
    }


    val deviceUuid: String
        get() {
            // An empty stored value triggers resetDeviceUuid and a second read. apply updates the
            // in-memory preferences at once, so the second read finds the new value.
            val uuid = sharedPreferences.getString(UUID_CODE_KEY, "") ?: ""
            if (uuid.isEmpty()) {
                resetDeviceUuid()
                return deviceUuid
            } else {
                return uuid
            }
        }

    /**
     * Replaces the stored id with a fresh random one; later reads of deviceUuid return the new
     * value.
     */
    fun resetDeviceUuid() {
        val uuid: String = UUID.randomUUID().toString()
        this.sharedPreferences
                .edit()
                .putString(UUID_CODE_KEY, uuid)
                .apply()
    }

    companion object {

        /**
         * Reading this before setup throws UninitializedPropertyAccessException.
         */
        lateinit var instance: DeviceData
            private set

        private const val PREF_NAME = "br.tv.horizonte.android.premierefc.commons.utils.DeviceData"
        private const val UUID_CODE_KEY = "br.tv.horizonte.android.premierefc.commons.sessioncontroller.UUIDTokenKey"

        fun setup(context: Context) {
            // Using the application context means the instance does not hold on to the caller's
            // Activity.
            instance = DeviceData(context.applicationContext)
        }
    }


}
