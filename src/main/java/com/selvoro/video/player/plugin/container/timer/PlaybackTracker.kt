package com.selvoro.video.player.plugin.container.timer

import com.selvoro.video.player.base.PlayerMimeType
import com.selvoro.video.player.plugin.container.UserProfile
import com.selvoro.video.player.plugin.container.VideoInfo
import io.meltaria.player.base.MeltariaOption
import io.meltaria.player.components.Container
import io.meltaria.player.components.Playback

/**
 * The GA state of one playback session: its flags, the watched, ad and loading times measured with
 * the clock, and the counters of the player's buttons that the next event reports.
 */
internal class PlaybackTracker(private val container: Container, private var clock: () -> Long) {

    private var videoInfo: VideoInfo? = null
    private var userProfile: UserProfile? = null

    val playTimer = Stopwatch(clock)
    private val adTimer = Stopwatch(clock)

    private var started = false
    private var ended = false
    private var playingAd = false
    private var bufferStartMillis: Long? = null
    private var loadTimeMillis = 0.0
    private var seekToSend = false
    private val sentBuckets = mutableSetOf<Int>()

    var milestoneMinute = 0
        private set
    var keepWatching = false
        private set

    var startOverClicked = 0
        private set
    var quickSeekTapped = 0
        private set
    var recapAutoSkip = 0
        private set
    var skipRecapDisplayed = 0
        private set
    var skipRecapClicked = 0
        private set
    var skipIntroDisplayed = 0
        private set
    var skipIntroClicked = 0
        private set

    val isStarted get() = started
    val isEnded get() = ended
    val isAd get() = playingAd

    /**
     * Content events are not tracked while an ad plays.
     */
    val isDisabled get() = playingAd

    val isSeeking get() = seekToSend

    /**
     * In milliseconds, from the start of a stall (or of the load) to the next play.
     */
    val loadTime get() = loadTimeMillis

    val isOffline get() = container.options.mimeType == PlayerMimeType.OFFLINE.value

    val isLive get() = videoInfo?.isLive ?: (container.playback?.mediaType == Playback.MediaType.LIVE)

    /** In seconds. */
    val currentPosition: Double get() = container.playback?.position ?: 0.0

    /** In seconds. */
    val currentDuration: Double get() = container.playback?.duration ?: 0.0

    val playedSeconds get() = playTimer.elapsedSeconds

    val adSeconds get() = adTimer.elapsedSeconds

    val isDvrInUse get() = container.playback?.isDvrInUse ?: false

    val player: Container get() = container

    fun setClock(clock: () -> Long) {
        this.clock = clock
        playTimer.setClock(clock)
        adTimer.setClock(clock)
    }

    fun getVideoInfo() = videoInfo

    fun setVideoInfo(videoInfo: VideoInfo?) {
        this.videoInfo = videoInfo
    }

    fun getUserProfile() = userProfile

    fun setUserProfile(userProfile: UserProfile?) {
        this.userProfile = userProfile
    }

    fun getPlayerKind() = if (isLive) "live" else "vod"

    fun setStarted(started: Boolean) {
        this.started = started
    }

    fun setMilestone(minute: Int) {
        milestoneMinute = minute
    }

    fun setLoadTime(millis: Double) {
        loadTimeMillis = millis
    }

    fun setSeekSent(seekToSend: Boolean) {
        this.seekToSend = seekToSend
    }

    /**
     * A seek is reported by the next event that tracks seeks.
     */
    fun seek(startSeek: Boolean) {
        if (startSeek) seekToSend = true
    }

    fun startSession() {
        endBuffer()
        ended = false
        playTimer.start()
    }

    fun endSession() {
        endBuffer()
        ended = true
    }

    fun startBuffer() {
        if (bufferStartMillis == null) bufferStartMillis = clock()
        playTimer.pause()
    }

    /**
     * Adds a pending stall to the load time and stops counting watched time until the next play.
     */
    fun endBuffer() {
        bufferStartMillis?.let { loadTimeMillis += clock() - it }
        bufferStartMillis = null
        playTimer.pause()
    }

    fun startAd() {
        playingAd = true
        playTimer.pause()
        adTimer.start()
    }

    fun endAd() {
        playingAd = false
        adTimer.pause()
    }

    // Start over button clicked
    fun markClicked() {
        startOverClicked++
    }

    // Recap skipped by the player itself
    fun readyPauseSend() {
        recapAutoSkip++
    }

    // Quick seek tapped
    fun markAdClicked() {
        quickSeekTapped++
    }

    // Skip recap button clicked
    fun readyPlaySend() {
        skipRecapClicked++
    }

    // Skip opening button clicked
    fun readyBufferSend() {
        skipIntroClicked++
    }

    // Skip recap button shown
    fun readyStartSendFlag() {
        skipRecapDisplayed++
    }

    // Skip opening button shown
    fun readyStartSend() {
        skipIntroDisplayed++
    }

    /**
     * A start position in the options means the user keeps watching a video begun before.
     */
    fun readStartOption() {
        keepWatching = ((container.options[MeltariaOption.START_AT.value] as? Number)?.toLong() ?: 0L) > 0L
    }

    /**
     * 1 the first time the position has reached percent of the duration, 0 before and after. A
     * stream without a duration reaches no bucket.
     */
    fun bucket(percent: Int): Int {
        val duration = currentDuration
        if (duration.isNaN() || duration <= 0.0 || percent in sentBuckets) return 0
        if (currentPosition * 100 < percent * duration) return 0
        sentBuckets.add(percent)
        return 1
    }

    fun reset() {
        videoInfo = null
        userProfile = null
        started = false
        ended = false
        playingAd = false
        bufferStartMillis = null
        loadTimeMillis = 0.0
        seekToSend = false
        sentBuckets.clear()
        milestoneMinute = 0
        keepWatching = false
        startOverClicked = 0
        quickSeekTapped = 0
        recapAutoSkip = 0
        skipRecapDisplayed = 0
        skipRecapClicked = 0
        skipIntroDisplayed = 0
        skipIntroClicked = 0
        playTimer.pause()
        playTimer.reset()
        adTimer.pause()
        adTimer.reset()
    }
}
