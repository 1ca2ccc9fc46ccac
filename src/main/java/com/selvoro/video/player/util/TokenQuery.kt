package com.selvoro.video.player.util

import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.plugin.container.VideoInfo
import io.meltaria.player.components.Container

/**
 * Null when no token option is set; a thumbnail URL, if present, becomes part of the key.
 */
fun Container.buildTokenQuery(videoInfo: VideoInfo?): String? =
    options[PlayerOption.TOKEN.value]?.let { token ->
        if (videoInfo?.thumbnailUrl != null) {
            String.format("WMPTOKEN_%s=%s", videoInfo.thumbnailUrl, token)
        } else {
            String.format("GLBID=%s", token)
        }
    }
