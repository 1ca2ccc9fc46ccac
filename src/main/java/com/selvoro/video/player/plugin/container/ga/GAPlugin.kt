/*
 * Reports playback analytics to an analytics tracker for one container by turning container and
 * playback events into changes to a shared GASession and into tracked actions. GAPlugin subscribes
 * to container events when it is built. Each playback change calls stopListening and then
 * subscribes again, both to the new playback's events and to the container events. Playback
 * callbacks update the session, and notify builds a request from dimensions, metrics, params and
 * container entries, sending it only while the session has video info. A periodic handler, started
 * on the first play, checks minute milestones, and destroy cancels it before clearing the trackers
 * and releasing the session.
 */
package com.selvoro.video.player.plugin.container.ga

import android.os.Bundle

import com.selvoro.video.player.base.InternalEventData
import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.base.PlayerEventData
import com.selvoro.video.player.base.PlayerMimeType
import com.selvoro.video.player.base.InternalEvent as PlayerInternalEvent
import com.selvoro.video.player.internal.ContainerParams
import com.selvoro.video.player.internal.DefaultDependencyGraph
import com.selvoro.video.player.internal.ElapsedTimer
import com.selvoro.video.player.internal.InvalidOptionsException
import com.selvoro.video.player.internal.LiveProgram
import com.selvoro.video.player.internal.AnalyticsTracker
import com.selvoro.video.player.internal.AppLogger
import com.selvoro.video.player.internal.UrlConfig
import com.selvoro.video.player.internal.VideoInfo
import com.selvoro.video.player.internal.GASession
import com.selvoro.video.player.internal.addDimensions
import com.selvoro.video.player.internal.addEntries
import com.selvoro.video.player.internal.addMetrics
import com.selvoro.video.player.internal.addParams
import com.selvoro.video.player.internal.andySystemClock
import com.selvoro.video.player.internal.getProductUa
import com.selvoro.video.player.internal.toVideoMetadata

import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Container
import io.meltaria.player.components.Playback
import io.meltaria.player.periodicTimer.PeriodicTimeElapsedHandler
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.container.ContainerPlugin

/**
 * clock is only passed into addParams, so tests can fix request timestamps; the companion factory
 * supplies gaService and platformInfo.
 */
internal open class GAPlugin(
    container: Container,
    private var clock: () -> Long = ::andySystemClock,
    private val gaService: AnalyticsTracker,
    private val platformInfo: UrlConfig
) : ContainerPlugin(container, name = GAPlugin.name) {

    /**
     * Holds all per-video state that notify and every event handler read and change.
     */
    private val session = GASession(container = container)
    /**
     * Started in onPlay on the first start; verifyMilestone only reacts to positions that are
     * exact multiples of 60, so this check has to run often enough to see them.
     */
    internal val progressElapsedHandler = PeriodicTimeElapsedHandler(interval = 200) {
        onProgressUpdate()
    }
    /**
     * Set by DID_CHANGE_CURRENT_PROGRAM and cleared on DID_LOAD_SOURCE and destroy, so a previous
     * program's dimensions never reach a new source's requests.
     */
    private var liveProgram: LiveProgram? = null

    init {
        handleContainerEvents()
    }

    companion object {
        const val name = "GAPlugin"

        /**
         * The factory casts the UrlConfig provider's result, so a provider returning another type
         * fails with ClassCastException at plugin creation.
         */
        val entry = PluginEntry.Container(
            name = name,
            factory = { container ->
                val gaService = AnalyticsTracker.create(BaseObject.applicationContext, container)
                val platformInfo =
                    DefaultDependencyGraph.dependencies.getValue(UrlConfig::class).invoke() as UrlConfig
                GAPlugin(container, gaService = gaService, platformInfo = platformInfo)
            }
        )
    }

    /**
     * Cancels the periodic handler before clearing trackers and releasing the session, so no
     * milestone notify runs against released state.
     */
    public override fun destroy() {
        cleanLiveProgram()
        progressElapsedHandler.cancel()
        gaService.clearTrackers()
        session.release()
        super.destroy()
    }

    private fun handleContainerEvents() {
        // Also called from handlePlaybackChanged, because stopListening there drops these
        // container subscriptions too.
        listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value) { handlePlaybackChanged() }
        listenTo(container, InternalEvent.WILL_LOAD_SOURCE.value) { resetVideoInfoAndUserInfo(container) }
        // Tracking starts only once a source has loaded, and the live program is dropped so a new
        // program event must set it again.
        listenTo(container, InternalEvent.DID_LOAD_SOURCE.value) {
            handlePendingEvents()
            cleanLiveProgram()
        }
        listenTo(container, PlayerEvent.DID_SHOW_SKIP_BUTTON.value) { bundle -> handleSkipButtonDisplayed(bundle) }
        listenTo(container, PlayerEvent.SKIP_BUTTON_CLICKED.value) { bundle -> handleSkipButtonClicked(bundle) }
        listenTo(container, PlayerInternalEvent.DID_CHANGE_CURRENT_PROGRAM.value) { bundle -> handleEPGProgram(bundle) }
        listenTo(container, PlayerEvent.START_OVER_BUTTON_CLICKED.value) { session.startOver() }
        listenTo(container, PlayerEvent.WILL_SKIP_RECAP.value) { session.skipRecap() }
        listenTo(container, PlayerInternalEvent.DID_QUICK_SEEK.value) { session.quickSeek() }
    }

    private fun cleanLiveProgram() {
        liveProgram = null
    }

    private fun handleEPGProgram(bundle: Bundle?) {
        // A missing bundle or key yields null, which is passed to addDimensions as-is.
        liveProgram = bundle?.get(InternalEventData.CURRENT_LIVE_PROGRAM.value) as LiveProgram?
    }

    /**
     * Becomes false when video info is cleared on WILL_LOAD_SOURCE, which silences notify until
     * new info arrives.
     */
    val active get() = session.getVideoInfo() != null

    private fun handlePendingEvents() {
        gaService.startTracking()
    }

    private fun handlePlaybackChanged() {
        // Removes every subscription, including container ones; DID_UPDATE_OPTIONS is registered
        // only here, so option updates are heard only after the first playback change.
        stopListening()

        // With no playback, only the container events are registered again.
        container.playback?.let {
            listenTo(it, PlayerInternalEvent.DID_LOAD_RESOURCE.value) { bundle -> onVideoLoad(bundle) }
            listenTo(it, Event.PLAYING.value) { onPlay() }
            listenTo(it, Event.STALLING.value) { onLoading() }
            listenTo(it, Event.WILL_SEEK.value) { onSeek(true) }
            listenTo(it, Event.DID_SEEK.value) { onSeek(false) }
            listenTo(it, Event.DID_PAUSE.value) { onPause() }
            listenTo(it, Event.DID_COMPLETE.value) { onComplete() }
            listenTo(it, Event.WILL_STOP.value) { onStop() }
            listenTo(it, Event.ERROR.value) { onError() }
            listenTo(it, Event.DID_LOOP.value) { onVideoLoop() }
            listenTo(it, PlayerEvent.WILL_PLAY_AD.value) { onPlayAd() }
            listenTo(it, PlayerEvent.DFP_DID_REMOVE_AD_CONTENT.value) { onAdComplete() }
            // Any media type change away from AD ends the ad in the session.
            listenTo(it, Event.DID_CHANGE_MEDIA_TYPE.value) { checkIfAdIsCompleted() }
        }

        handleContainerEvents()
        listenTo(container, InternalEvent.DID_UPDATE_OPTIONS.value) { updateOptions() }
    }

    private fun handleSkipButtonClicked(bundle: Bundle?) {
        // A missing or non-string label does nothing, and labels other than the two below are
        // ignored.
        val button = bundle?.get(PlayerEventData.SKIP_BUTTON_LABEL.value) as? String
        button?.let {
            when (it) {
                "skipRecapButton" -> session.clickSkipRecap()
                "skipOpeningButton" -> session.clickSkipOpening()
            }
        }
    }

    private fun handleSkipButtonDisplayed(bundle: Bundle?) {
        val button = bundle?.get(PlayerEventData.SKIP_BUTTON_LABEL.value) as? String
        button?.let {
            when (it) {
                "skipRecapButton" -> session.showSkipRecap()
                "skipOpeningButton" -> session.showSkipOpening()
            }
        }
    }

    /**
     * Sends nothing while inactive, so the timer resets below also happen only when a request was
     * actually sent.
     */
    private fun notify(action: GAAction) {
        if (active) {
            val requestParams = gaService.createMainTracker()
                .addDimensions(
                    context = applicationContext,
                    session = session,
                    options = container.options,
                    liveProgram = liveProgram,
                    platformInfo = platformInfo
                )
                .addMetrics(action, session)
                .addParams(
                    context = applicationContext,
                    action = action,
                    session = session,
                    options = container.options,
                    clock = clock
                )
                .addEntries(ContainerParams.of(container))
                .build()

            // Logs only the custom metric and dimension keys, by their prefixes.
            AppLogger.debug(name, "Sending to GA $action:${requestParams.filterKeys { it.startsWith("&cm") }}")
            AppLogger.debug(name, "Sending to GA $action:${requestParams.filterKeys { it.startsWith("&cd") }}")
            AppLogger.debug("$name-Params", requestParams.toString())

            gaService.sendEvent(requestParams)

            // Each action's flags decide which session measurements restart after it is reported,
            // so the next report measures from this point.
            if (action.trackLoading)
                session.setLoadingTimer(ElapsedTimer())

            if (action.trackSecondsWatched)
                session.getWatchTimer().reset()

            if (action.trackSeek)
                session.setSeeking(false)
        }
    }

    private fun notifyError(action: String, videoInfo: VideoInfo, isLive: Boolean) {
        // Slash-joined diagnostic label; a null playback prints "null" for the state.
        val label = "$isLive/${session.getPosition()}/${session.getSessionId()}" +
                "/${session.getContentId()}/${session.getMilestone()}/" +
                "${container.playback?.state}/${session.getContentType()}" +
                "/${videoInfo.videoId}/$action/33.3.0"
        AppLogger.error(name, label)
        // Goes through the ad tracker and player trackers rather than notify, so it is sent
        // whether or not the plugin is active.
        val tracker = gaService.createAdTracker()
        tracker
            .setLabel(label)
            .setNonInteraction(false)
            .build()
            .let { gaService.sendEventToPlayerTrackers(it) }
    }

    private fun checkIfAdIsCompleted() {
        // A null playback also counts as not AD and ends the ad.
        if (container.playback?.mediaType != Playback.MediaType.AD) {
            onAdComplete()
        }
    }

    private fun onAdComplete() {
        session.endAd()
    }

    private fun onComplete() {
        // Reports COMPLETE once per session; a later stop or error sees hasEnded and sends no END.
        if (session.hasStarted() && !session.hasEnded()) {
            notify(GAAction.COMPLETE)
            session.setEnded()
        }
    }

    private fun onError() {
        // Unlike onStop and onComplete, END is sent on error even if playback never started.
        if (!session.hasEnded()) {
            notify(GAAction.END)
            session.setEnded()
        }
    }

    private fun onLoading() {
        if (!session.isLoading()) session.startLoading()
    }

    private fun onPause() {
        // Pauses during loading or before the first start are not reported.
        if (!session.isLoading() && session.hasStarted()) {
            session.pause()
            notify(GAAction.PAUSE)
        }
    }

    /**
     * The first play reported sends START and starts milestone checks; later plays send PLAY.
     * Plays during loading are dropped.
     */
    private fun onPlay() {
        if (!session.isLoading()) {
            session.play()
            session.run {
                val action: GAAction
                if (hasStarted()) {
                    action = GAAction.PLAY
                } else {
                    progressElapsedHandler.start()
                    setStarted(true)
                    action = GAAction.START
                }
                notify(action)
            }
        }
    }

    private fun onPlayAd() {
        // Pauses only when no ad is already running, so consecutive ad events report at most one
        // PAUSE.
        if (!session.isAdPlaying()) {
            onPause()
        }
        session.startAd()
    }

    private fun onProgressUpdate() {
        val playback = container.playback

        // Milestones are checked only while the playback is actually playing.
        if (!session.isLoading() && session.hasStarted()
            && playback?.state == Playback.State.PLAYING
        ) {
            verifyMilestone()
        }
    }

    private fun onSeek(startSeek: Boolean) {
        if (!session.isLoading() && session.hasStarted()) {
            session.seek(startSeek)
        }
    }

    private fun onStop() {
        if (session.hasStarted() && !session.hasEnded()) {
            notify(GAAction.END)
            session.setEnded()
        }
    }

    fun onVideoLoad(bundle: Bundle?) {
        // Missing keys store null, which makes active false until info is set again.
        session.setVideoInfo(bundle?.getParcelable("videoInfo"))
        session.setUserInfo(bundle?.getParcelable("userInfo"))
    }

    private fun onVideoLoop() {
        session.setMilestone(0)
    }

    private fun resetVideoInfoAndUserInfo(container: Container) {
        val mime = container.options.mimeType
        // For VIDEO_ID and DRM sources, info from the last DID_LOAD_RESOURCE is kept; other
        // sources are cleared and may be refilled from options below.
        if (mime != PlayerMimeType.VIDEO_ID.value && mime != PlayerMimeType.DRM.value) {
            session.setVideoInfo(null)
            session.setUserInfo(null)
        }
        configureOffLineMetaData()
    }

    /**
     * Trackers are rebuilt with the container's product user agent after options change.
     */
    private fun updateOptions() {
        session.refreshOptions()
        gaService.resetTrackers(container.getProductUa())
        configureOffLineMetaData()
    }

    /**
     * Example: position 120.0 gives milestone 2; if the stored milestone is 1 it becomes 2 and
     * MILESTONE is sent. 120.2 is skipped because equality is exact.
     */
    private fun verifyMilestone() {
        val position = session.getPosition()
        if (position >= 60.0 && position % 60.0 == 0.0) {
            val milestone = (position / 60.0).toInt()
            if (milestone != session.getMilestone()) {
                val videoInfo = session.getVideoInfo()
                // Compares the previous milestone with the duration in minutes: with duration 90,
                // 90/60 is 1.5, so a stored 2 triggers the "position" error before the update.
                if (videoInfo != null && session.getMilestone() > (session.getDuration() / 60.0)) {
                    notifyError("position", videoInfo, session.isLive())
                }
                session.setMilestone(milestone)
                notify(GAAction.MILESTONE)
            }
        }
    }

    /**
     * Invalid options are logged and swallowed, leaving the current video info unchanged.
     */
    private fun configureOffLineMetaData() {
        if (session.needsOfflineMetadata()) {
            try {
                session.setVideoInfo(container.options.toVideoMetadata())
            } catch (e: InvalidOptionsException) {
                AppLogger.error(name, e.message ?: "Cannot get Video Info from Options")
            }
        }
    }
}
