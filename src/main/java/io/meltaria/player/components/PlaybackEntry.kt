package io.meltaria.player.components

import io.meltaria.player.base.Options

/**
 * How the Loader finds a playback for a source: the first registered entry whose supportsSource
 * accepts the source and MIME type builds it.
 */
class PlaybackEntry(
    val name: String,
    val supportsSource: (String, String?) -> Boolean,
    val factory: (String, String?, Options) -> Playback
)
