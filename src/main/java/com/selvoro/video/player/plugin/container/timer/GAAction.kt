package com.selvoro.video.player.plugin.container.timer

/**
 * The video events sent to GA. The flags tell which metrics an event reports; the counters behind
 * trackLoading, trackSecondsWatched and trackSeek are cleared once the event is sent.
 */
enum class GAAction(
    val formattedName: String,
    val nonInteractionEvent: Boolean,
    val trackStart: Boolean = false,
    val trackLoading: Boolean = false,
    val trackSecondsWatched: Boolean = false,
    val trackComplete: Boolean = false,
    val calculateBucket: Boolean = false,
    val trackSeek: Boolean = false,
    val trackSkipActions: Boolean = false
) {
    START("start", nonInteractionEvent = true, trackStart = true, trackLoading = true),
    PLAY("play", nonInteractionEvent = false, trackSeek = true),
    PAUSE("pause", nonInteractionEvent = false, trackSecondsWatched = true, calculateBucket = true),
    MILESTONE("milestone", nonInteractionEvent = true, trackSecondsWatched = true, calculateBucket = true),
    END(
        "end", nonInteractionEvent = true, trackSecondsWatched = true, calculateBucket = true,
        trackSkipActions = true
    ),
    COMPLETE(
        "complete", nonInteractionEvent = true, trackSecondsWatched = true, trackComplete = true,
        calculateBucket = true, trackSkipActions = true
    )
}
