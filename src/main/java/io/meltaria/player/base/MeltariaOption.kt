package io.meltaria.player.base

/**
 * Keys of the options the framework reads.
 */
enum class MeltariaOption(val value: String) {
    START_AT("startAt"),
    DRM_LICENSE_URL("drmLicenseUrl"),
    DEFAULT_AUDIO("defaultAudio"),
    DEFAULT_SUBTITLE("defaultSubtitle"),
    HANDLE_AUDIO_FOCUS("handleAudioFocus"),
    MEDIA_CONTROL_PLUGINS("mediaControlPlugins"),
    MIN_DVR_SIZE("minDvrSize"),
    CHROMELESS("chromeless")
}
