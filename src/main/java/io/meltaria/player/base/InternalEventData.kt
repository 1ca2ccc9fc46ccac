package io.meltaria.player.base

/**
 * Bundle keys of the internal events' payloads.
 */
enum class InternalEventData(val value: String) {
    FOUND_AUDIOS("foundAudios"),
    FOUND_SUBTITLES("foundSubtitles"),
    TOUCH_X_AXIS("touchXAxis"),
    WIDTH("width")
}
