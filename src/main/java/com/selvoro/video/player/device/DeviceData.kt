package com.selvoro.video.player.device

import android.content.SharedPreferences
import android.os.Build
import com.selvoro.video.player.internal.AppLogger
import com.selvoro.video.player.internal.SharedPreferencesProvider
import java.util.Locale
import java.util.UUID

/**
 * Helper to get data about the device
 *
 */
internal object DeviceData {

    // used to save the instance id
    private const val instanceIdKey: String = "instanceId"

    // get the shared preferences
    private val sharedPreferences: SharedPreferences by lazy {
        // Lazy, so the provider is read only when loadInstanceId first runs.
        SharedPreferencesProvider.get()
    }

    /**
     * It`s like the device name. Example: "LG V30"
     */
    val suggestedName: String = deviceName()

    /**
     * It`s ID of application instance
     */
    val instanceId: String by lazy { loadInstanceId() }

    /**
     * Api level of Android. Example: 28
     */
    val osVersion: Int = Build.VERSION.SDK_INT

    /**
     * The os name. Example: "android"
     */
    val os: String = "android"

    /**
     * It's the device model. Example: "V30+"
     */
    val model: String = Build.MODEL

    /**
     * The manufacturer of the device. Example: "LGE"
     */
    val manufacturer: String = Build.MANUFACTURER

    // it calculates the suggested name, used by suggestedName
    private fun deviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        var finalModel = model

        // Avoids repeating the brand. Manufacturer "LGE" with model "V30+" gives "LGE V30+", but
        // "LG V30" under "LG" stays as is. The check is case-sensitive.
        if (!model.startsWith(manufacturer)) {
            finalModel = "$manufacturer $model"
        }

        // Guards finalModel[0], which throws when both Build fields are empty.
        if (finalModel.isNotEmpty()) {
            val firstCharacterCapitalize = if (finalModel[0].isLowerCase())
                // Only the first character changes, so "samsung SM-G950" becomes "Samsung
                // SM-G950".
                finalModel[0].titlecase(Locale.getDefault()) else finalModel[0].toString()
            finalModel = firstCharacterCapitalize + finalModel.substring(1)
        }

        return finalModel
    }

    // it generates a new instance id
    private fun generateInstanceId(): String {
        return UUID.randomUUID().toString()
    }

    // it loads the instance id. If the stored id is missing or blank, then it generates one, else it loads from sharedPreferences
    internal fun loadInstanceId(): String {
        val text = sharedPreferences.getString(instanceIdKey, null)
        // A blank stored value counts as missing and gets overwritten.
        return if (text == null || text.isBlank()) {
            AppLogger.info(DeviceData::class.simpleName, "Generating new instance id")
            val instanceId = generateInstanceId()
            // apply() writes asynchronously. The new id is returned at once, and the lazy
            // instanceId keeps it for the process.
            sharedPreferences.edit().putString(instanceIdKey, instanceId).apply()
            instanceId
        } else {
            AppLogger.info(DeviceData::class.simpleName, "Loaded instance id")
            text
        }
    }
}
