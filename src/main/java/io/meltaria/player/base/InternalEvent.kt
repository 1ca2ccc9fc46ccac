/*
 * Defines the string-tagged internal event set, where most steps come as a WILL_ and DID_ pair and
 * each value is the constant's name in camelCase.
 */
package io.meltaria.player.base

/**
 * Events the framework's components and plugins exchange among themselves.
 */
enum class InternalEvent(val value: String) {
    /**
     * The WILL_ and DID_ pairs bracket a change, so listeners can act before it and again after
     * it.
     */
    WILL_CHANGE_ACTIVE_CONTAINER("willChangeActiveContainer"),
    DID_CHANGE_ACTIVE_CONTAINER("didChangeActiveContainer"),
    WILL_CHANGE_ACTIVE_PLAYBACK("willChangeActivePlayback"),
    DID_CHANGE_ACTIVE_PLAYBACK("didChangeActivePlayback"),
    WILL_CHANGE_PLAYBACK("willChangePlayback"),
    DID_CHANGE_PLAYBACK("didChangePlayback"),
    WILL_LOAD_SOURCE("willLoadSource"),
    DID_LOAD_SOURCE("didLoadSource"),
    WILL_CHANGE_SOURCE("willChangeSource"),
    DID_UPDATE_OPTIONS("didUpdateOptions"),
    DID_DESTROY("didDestroy"),
    /**
     * Its name matches the WIDTH key in InternalEventData.
     */
    DID_RESIZE("didResize"),
    DID_ENTER_FULLSCREEN("didEnterFullscreen"),
    DID_EXIT_FULLSCREEN("didExitFullscreen"),
    DID_ENTER_BACKGROUND("didEnterBackground"),
    DID_ENTER_FOREGROUND("didEnterForeground"),
    /**
     * These names match the FOUND_AUDIOS and FOUND_SUBTITLES keys in InternalEventData.
     */
    DID_FIND_AUDIO("didFindAudio"),
    DID_FIND_SUBTITLE("didFindSubtitle"),
    WILL_RENEW_RESOURCE("willRenewResource"),
    DID_RENEW_RESOURCE("didRenewResource"),
    WILL_SHOW_MEDIA_CONTROL("willShowMediaControl"),
    DID_SHOW_MEDIA_CONTROL("didShowMediaControl"),
    WILL_HIDE_MEDIA_CONTROL("willHideMediaControl"),
    DID_HIDE_MEDIA_CONTROL("didHideMediaControl"),
    /**
     * Its name matches the TOUCH_X_AXIS key in InternalEventData.
     */
    DID_TOUCH_MEDIA_CONTROL("didTouchMediaControl"),
    DID_DOUBLE_TOUCH_MEDIA_CONTROL("didDoubleTouchMediaControl"),
    /**
     * OPEN_ and CLOSE_ names carry no WILL_ or DID_ prefix, and each has a separate DID_ event
     * after it.
     */
    OPEN_MODAL("openModal"),
    CLOSE_MODAL("closeModal"),
    DID_OPEN_MODAL("didOpenModal"),
    DID_CLOSE_MODAL("didCloseModal"),
    OPEN_MODAL_PANEL("openModalPanel"),
    CLOSE_MODAL_PANEL("closeModalPanel"),
    DID_OPEN_MODAL_PANEL("didOpenModalPanel"),
    DID_CLOSE_MODAL_PANEL("didCloseModalPanel"),
    DID_START_DAI_AD_BREAK("didStartDaiAdBreak"),
    DID_END_DAI_AD_BREAK("didEndDaiAdBreak"),
    DID_TAP_DAI_DISPLAY_CONTAINER("didTapDaiDisplayContainer")
}
