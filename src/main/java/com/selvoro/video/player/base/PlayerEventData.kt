package com.selvoro.video.player.base

/**
 * PlayerEventData is data emitted by [PlayerEvent].
 *
 */
enum class PlayerEventData(val value: String) {
    /**
     * Unlike PlayerEvent values, these strings carry no andyPlayer: prefix.
     */
    CUEPOINTS_LOADED("cuepoints_loaded"),

    CUEPOINT_REACHED("cuepoint_reached"),

    SKIP_BUTTON_LABEL("skip_button_label"),

    AUTHORIZED_RESPONSE("authorized_response")
}
