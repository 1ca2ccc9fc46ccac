package com.selvoro.video.player.internal

import com.selvoro.video.player.base.PlayerMimeType
import com.selvoro.video.player.plugin.container.UserProfile
import com.selvoro.video.player.plugin.container.timer.GAAction
import io.meltaria.player.base.MeltariaOption
import io.meltaria.player.components.Container
import io.meltaria.player.components.Playback

/**
 * The GA state of one playback session: its flags, the watch and loading timers and the counters
 * of the player's buttons that the next event reports.
 */
internal class GASession(private val container: Container) {

    private var video: VideoInfo? = null
    var userInfo: UserProfile? = null
        private set

    private var started = false
    private var ended = false
    private var loading = false
    private var adPlaying = false
    private var milestone = 0
    private var watchTimer = ElapsedTimer()
    private var loadingTimer = ElapsedTimer()
    private val sentBuckets = mutableSetOf<Int>()

    var isSeeking = false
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

    val player: Container get() = container

    val isOffline get() = container.options.mimeType == PlayerMimeType.OFFLINE.value

    val dvr get() = (container.playback?.isDvrInUse ?: false).toString()

    /** Watched seconds since the last reset of the watch timer. */
    val playtime get() = watchTimer.elapsedSeconds

    /** Milliseconds from the start of loading to the first play. */
    val loadTime get() = loadingTimer.elapsedMillis.toInt()

    fun getVideoInfo() = video

    fun setVideoInfo(videoInfo: VideoInfo?) {
        video = videoInfo
    }

    fun setUserInfo(userInfo: UserProfile?) {
        this.userInfo = userInfo
    }

    fun getWatchTimer() = watchTimer

    fun setLoadingTimer(timer: ElapsedTimer) {
        loadingTimer = timer
    }

    fun setSeeking(seeking: Boolean) {
        isSeeking = seeking
    }

    fun seek(startSeek: Boolean) {
        if (startSeek) isSeeking = true
    }

    fun hasStarted() = started

    fun setStarted(started: Boolean) {
        this.started = started
    }

    fun hasEnded() = ended

    fun setEnded() {
        ended = true
        watchTimer.stop()
    }

    fun isLoading() = loading

    fun startLoading() {
        loading = true
        loadingTimer.start()
        watchTimer.stop()
    }

    fun play() {
        loading = false
        loadingTimer.stop()
        watchTimer.start()
    }

    fun pause() {
        watchTimer.stop()
    }

    fun isAdPlaying() = adPlaying

    fun startAd() {
        adPlaying = true
        watchTimer.stop()
    }

    fun endAd() {
        adPlaying = false
    }

    fun getMilestone() = milestone

    fun setMilestone(milestone: Int) {
        this.milestone = milestone
    }

    /** In seconds. */
    fun getPosition() = container.playback?.position ?: 0.0

    /** In seconds. */
    fun getDuration() = container.playback?.duration ?: 0.0

    fun isLive() = container.playback?.mediaType == Playback.MediaType.LIVE

    fun getSessionId() = container.sharedData.getMetricsSession()?.sessionId

    fun getContentId() = container.options.source

    fun getContentType() = if (isLive()) "live" else "vod"

    /**
     * Offline content carries its metadata in the options instead of the video session.
     */
    fun needsOfflineMetadata() = isOffline

    fun refreshOptions() {
        keepWatching = ((container.options[MeltariaOption.START_AT.value] as? Number)?.toLong() ?: 0L) > 0L
    }

    fun startOver() {
        startOverClicked++
    }

    fun skipRecap() {
        recapAutoSkip++
    }

    fun quickSeek() {
        quickSeekTapped++
    }

    fun clickSkipRecap() {
        skipRecapClicked++
    }

    fun clickSkipOpening() {
        skipIntroClicked++
    }

    fun showSkipRecap() {
        skipRecapDisplayed++
    }

    fun showSkipOpening() {
        skipIntroDisplayed++
    }

    // A milestone is labelled with its minute, every other action with the content id.
    fun eventLabel(action: GAAction): String =
        if (action == GAAction.MILESTONE) milestone.toString() else getContentId() ?: ""

    /**
     * 1 the first time the position has reached percent of the duration, 0 before and after.
     */
    fun bucket(percent: Int): Int {
        val duration = getDuration()
        if (duration.isNaN() || duration <= 0.0 || percent in sentBuckets) return 0
        if (getPosition() * 100 < percent * duration) return 0
        sentBuckets.add(percent)
        return 1
    }

    fun release() {
        watchTimer.stop()
        loadingTimer.stop()
        video = null
        userInfo = null
        sentBuckets.clear()
    }
}
