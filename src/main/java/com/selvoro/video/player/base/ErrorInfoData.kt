package com.selvoro.video.player.base

/**
 * Extras keys for this package. This is a separate enum from the meltaria ErrorInfoData that
 * PlayerActivity uses.
 */
internal enum class ErrorInfoData(val value: String) {
    VIDEO_SESSION_ID("video_session_id")
}
