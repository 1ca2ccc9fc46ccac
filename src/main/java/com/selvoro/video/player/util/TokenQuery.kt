package com.selvoro.video.player.util

import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.plugin.container.VideoInfo
import io.meltaria.player.components.Container

/**
 * Null when no token option is set; the video's own auth cookie name, if present, becomes part
 * of the key.
 */
fun buildTokenQuery(container: Container, videoInfo: VideoInfo?): String? =
    container.options[PlayerOption.TOKEN.value]?.let { token ->
        if (videoInfo?.authCookie != null) {
            String.format("WMPTOKEN_%s=%s", videoInfo.authCookie, token)
        } else {
            String.format("GLBID=%s", token)
        }
    }
