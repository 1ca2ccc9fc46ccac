package com.selvoro.video.player.base

/**
 * Player Event
 *
 */
enum class PlayerEvent(val value: String) {

    // Player in authorized state, therefore we are authorized to recieve ads/play content.
    AUTHORIZED("andyPlayer:authorized"),

    // DFP Ad unit successfully load
    DID_LOAD_AD("andyPlayer:didLoadAd"),

    // DFP Will play a ad
    WILL_PLAY_AD("andyPlayer:willPlayAd"),

    // DFP is playing a ad
    PLAYING_AD("andyPlayer:playingAd"),

    /**
     * DFP resumed an ad that was paused.
     */
    DID_RESUME_AD("andyPlayer:didResumeAd"),

    /**
     * DFP paused an ad that was playing.
     */
    DID_PAUSE_AD("andyPlayer:didPauseAd"),

    // DFP Ad was clicked
    DID_CLICK_AD("andyPlayer:didClickAd"),

    // DFP Ad was skipped by user
    DID_SKIP_AD("andyPlayer:didSkipAd"),

    // IMA didPauseContent.
    DFP_DID_PAUSE_CONTENT("andyPlayer:dfpDidPauseContent"),

    // IMA didResumeContent.
    DFP_DID_RESUME_CONTENT("andyPlayer:dfpDidResumeContent"),

    // IMA willRemoveAdContent.
    DFP_WILL_REMOVE_AD_CONTENT("andyPlayer:dfpWillRemoveAdContent"),

    // IMA didRemoveAdContent.
    DFP_DID_REMOVE_AD_CONTENT("andyPlayer:dfpDidRemovedAdContent"),

    /**
     * Every value starts with the andyEventNamespace prefix, so new entries must keep it.
     */
    DID_COMPLETE_ALL_ADS("andyPlayer:didCompleteAllAds"),

    // IMA did discard ad break.
    DFP_DID_DISCARD_AD_BREAK("andyPlayer:didDiscardAdBreak"),

    // CUEPOINT EVENTS
    DID_LOAD_CUEPOINTS("andyPlayer:didLoadCuepoints"),

    /**
     * Playback reached one of the loaded cuepoints.
     */
    DID_REACH_CUEPOINT("andyPlayer:didReachCuepoints"),

    // SKIP BUTTON EVENTS
    DID_SHOW_SKIP_BUTTON("andyPlayer:didShowSkipButton"),

    /**
     * The user clicked the skip button.
     */
    SKIP_BUTTON_CLICKED("andyPlayer:skipButtonClicked"),

    // START OVER EVENTS
    START_OVER_BUTTON_CLICKED("andyPlayer:startOverButtonClicked"),

    // RECAP
    WILL_SKIP_RECAP("andyPlayer:willSkipRecap"),

    /**
     * Asks for the player to be closed.
     */
    REQUEST_EXIT_PLAYER("andyPlayer:requestExitPlayer")
}
