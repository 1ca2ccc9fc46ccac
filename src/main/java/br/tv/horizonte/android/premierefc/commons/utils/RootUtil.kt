package br.tv.horizonte.android.premierefc.commons.utils

import android.os.Build
import java.io.File

/**
 * A device counts as rooted when its build is signed with test keys or an su binary is found in
 * one of the usual places.
 */
object RootUtil {

    private val suPaths = listOf(
        "/system/app/Superuser.apk",
        "/sbin/su",
        "/system/bin/su",
        "/system/xbin/su",
        "/data/local/xbin/su",
        "/data/local/bin/su",
        "/system/sd/xbin/su",
        "/system/bin/failsafe/su",
        "/data/local/su"
    )

    val isDeviceRooted: Boolean
        get() = Build.TAGS?.contains("test-keys") == true || suPaths.any { File(it).exists() }
}
