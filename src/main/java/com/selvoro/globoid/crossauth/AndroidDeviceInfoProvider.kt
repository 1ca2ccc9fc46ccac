/*
 * Supplies the platform SDK level and a readable device name, built from build constants plus the
 * lock-screen owner info setting, which is read again on every access.
 */
package com.selvoro.globoid.crossauth

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils

class AndroidDeviceInfoProvider(context: Context) : DeviceInfoProvider {

    private val context: Context = context.applicationContext

    override val sdkVersion: Int = Build.VERSION.SDK_INT

    override val deviceName: String
        get() {
            val manufacturer = Build.MANUFACTURER ?: ""
            val model = Build.MODEL ?: ""

            // Avoids repeating the brand: manufacturer "Foo" with model "Foo 7" gives "Foo 7",
            // while model "Bar" gives "Foo Bar"; an empty manufacturer always matches.
            var deviceName = if (model.startsWith(manufacturer)) {
                model
            } else {
                "$manufacturer $model"
            }
            val ownerInfo =
                Settings.Secure.getString(context.contentResolver, "lock_screen_owner_info")

            if (!TextUtils.isEmpty(ownerInfo)) {
                deviceName = "$deviceName do $ownerInfo"
            }

            return deviceName
        }
}
