package com.selvoro.video.player.internal

import com.selvoro.video.player.PlayerOption
import io.meltaria.player.components.Container

/**
 * The user's session cookie for the player's own hosts, from the token the app passes; null
 * without a token.
 */
internal fun resolveAuthCookie(container: Container, videoInfo: VideoInfo?): String? =
    (container.options[PlayerOption.TOKEN.value] as? String)
        ?.takeIf { it.isNotEmpty() }
        ?.let { "GLBID=$it" }
