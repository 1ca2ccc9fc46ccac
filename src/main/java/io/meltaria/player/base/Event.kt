/*
 * Player's container binding listens on the active playback for every value of this enum plus its
 * playbackEvents set and re-triggers each under the same name, so an entry added here reaches
 * anyone registered through Player.on().
 */
package io.meltaria.player.base

/**
 * Public events of the playback, container, core and player, each under its string value.
 */
enum class Event(val value: String) {
    /**
     * Values must stay distinct: Player merges them with playbackEvents into a set before
     * forwarding, so two entries sharing a string are forwarded only once.
     */
    READY("ready"),
    ERROR("error"),
    WILL_PLAY("willPlay"),
    PLAYING("playing"),
    WILL_PAUSE("willPause"),
    DID_PAUSE("didPause"),
    WILL_STOP("willStop"),
    DID_STOP("didStop"),
    STALLING("stalling"),
    DID_COMPLETE("didComplete"),
    DID_LOOP("didLoop"),
    WILL_SEEK("willSeek"),
    DID_SEEK("didSeek"),
    DID_UPDATE_POSITION("didUpdatePosition"),
    DID_UPDATE_BUFFER("didUpdateBuffer"),
    DID_UPDATE_BITRATE("didUpdateBitrate"),
    DID_UPDATE_AUDIO("didUpdateAudio"),
    DID_UPDATE_SUBTITLE("didUpdateSubtitle"),
    DID_SELECT_AUDIO("didSelectAudio"),
    DID_SELECT_SUBTITLE("didSelectSubtitle"),
    DID_CHANGE_MEDIA_TYPE("didChangeMediaType"),
    DID_CHANGE_DVR_AVAILABILITY("didChangeDvrAvailability"),
    DID_CHANGE_DVR_STATUS("didChangeDvrStatus"),
    DID_LOAD_SOURCE("didLoadSource"),
    DID_RESIZE("didResize"),
    DID_CHANGE_SCREEN_ORIENTATION("didChangeScreenOrientation"),
    DID_ENTER_PIP("didEnterPip"),
    DID_EXIT_PIP("didExitPip"),
    DID_RECEIVE_INPUT_KEY("didReceiveInputKey"),
    REQUEST_POSTER_UPDATE("requestPosterUpdate"),
    DID_UPDATE_POSTER("didUpdatePoster"),
    MEDIA_SESSION_ACTION("mediaSessionAction"),
    WATCH_SESSION_END("watchSessionEnd")
}
