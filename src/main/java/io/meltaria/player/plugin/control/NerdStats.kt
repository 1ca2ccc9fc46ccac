package io.meltaria.player.plugin.control

/**
 * Nerd stats info container.
 */
internal data class NerdStats(
    val videoId: String?,
    val androidVersion: String?,
    val playerType: String?,
    val viewPort: String?,
    val videoMimeType: String?,
    val video: String?,
    val audioMimeType: String?,
    val audio: String?,
    val subtitle: String?,
    val bitrate: String?,
    val type: String?,
    val duration: String?,
    val position: String?,
    val buffer: String?,
    val playbackState: String?,
)
