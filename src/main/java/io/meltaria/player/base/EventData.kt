package io.meltaria.player.base

/**
 * Bundle keys of the public events' payloads.
 */
enum class EventData(val value: String) {
    ACTION("action"),
    BITRATE("bitrate"),
    ORIENTATION("orientation"),
    SELECTED_AUDIO("selectedAudio"),
    SELECTED_SUBTITLE("selectedSubtitle"),
    UPDATED_AUDIO("updatedAudio"),
    UPDATED_SUBTITLE("updatedSubtitle")
}
