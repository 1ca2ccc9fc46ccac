/*
 * Lists player platforms, each with the string it is reported as and whether location is
 * available.
 */
package com.selvoro.video.player.internal

internal enum class PlayerPlatform(val value: String, val isLocationAvailable: Boolean) {
    /**
     * Only the two native phone platforms, Android and iOS, have location available; every other
     * entry sets it false.
     */
    @Suppress("unused")
    ANDROID_NATIVE("android_native", true),
    ANDROID_TV("androidtv", false),
    ANDROID_TV_HDR("androidtv_hdr", false),
    ANDROID_TV_SDR("androidtv_sdr", false),
    IOS_NATIVE("ios_native", true),
    @Suppress("unused")
    TVOS("tvos", false),
    @Suppress("unused")
    TVOS_HDR("tvos_hdr", false),
    @Suppress("unused")
    TVOS_SDR("tvos_sdr", false),
    @Suppress("unused")
    TVOS_4K("tvos_4k", false),
    @Suppress("unused")
    D2GLOBO_ANDROID("android_d2globo", false),
    @Suppress("unused")
    D2GLOBO_IOS("ios_download", false)
}
