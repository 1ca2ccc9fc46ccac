/*
 * Turns container and playback events into analytics hits sent through a GaTrackerGroup, keeping
 * per-playback state in a PlaybackTracker session. Container listeners reset or fill in video and
 * user info, clear the live program and pass skip-button, start-over and quick-seek marks to the
 * session. On each playback change every listener is dropped, then playback events and the
 * container events are registered again. Playback handlers check the session's disabled, started
 * and ended flags before calling notify, and a periodic handler started on the first play checks
 * for minute milestones.
 */
package com.selvoro.video.player.plugin.container.timer

import android.os.Bundle

import com.selvoro.video.player.base.InternalEventData
import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.base.PlayerEventData
import com.selvoro.video.player.base.PlayerMimeType
import com.selvoro.video.player.base.InternalEvent as PlayerInternalEvent

import com.selvoro.video.player.plugin.container.VideoInfo
import com.selvoro.video.player.internal.ContainerParams
import com.selvoro.video.player.internal.LiveProgram
import com.selvoro.video.player.internal.productUA
import com.selvoro.video.player.logging.PlayerLogger
import com.selvoro.video.player.time.andySystemClock
import com.selvoro.video.player.view.VideoInfoException
import com.selvoro.video.player.view.getValidVideoInfo

import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Container
import io.meltaria.player.components.Playback
import io.meltaria.player.periodicTimer.PeriodicTimeElapsedHandler
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.container.ContainerPlugin

import kotlin.math.floor

internal open class GAPlugin(container: Container,
                        clock: () -> Long = ::andySystemClock,
                        private val gaService: GaTrackerGroup
) : ContainerPlugin(container,
        name = GAPlugin.name) {

    private var liveProgram: LiveProgram? = null

    /**
     * The setter hands the new clock to the session before storing it, so both read the same time
     * source.
     */
    internal var clock: () -> Long = clock
        set(value) {
            session.setClock(value)
            field = value
        }

    /**
     * Declared after clock so the property is already set when the tracker is built; above it, the
     * tracker would read the clock before it is assigned.
     */
    private var session = PlaybackTracker(container, this@GAPlugin.clock)
    /**
     * Runs onProgressUpdate on each tick; it is started on the first play and cancelled in
     * destroy.
     */
    internal val progressElapsedHandler = PeriodicTimeElapsedHandler(200) { onProgressUpdate() }

    init {
        handleContainerEvents()
    }

    /**
     * Uses the same check as notify, so the plugin reports nothing until video info is set.
     */
    val active: Boolean
        get() = session.getVideoInfo() != null

    private fun cleanLiveProgram() {
        liveProgram = null
    }

    private fun configureOffLineMetaData() {
        // Only offline sessions take video info from the container options; on failure the error
        // is logged and the current info stays.
        if (session.isOffline) {
            try {
                session.setVideoInfo(container.options.getValidVideoInfo())
            } catch (videoInfoEx: VideoInfoException) {
                PlayerLogger.error(name, videoInfoEx.message ?: "Cannot get Video Info from Options")
            }
        }
    }

    private fun handleContainerEvents() {
        // These are registered in init and again after each playback change, because stopListening
        // there removes them as well.
        listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value) { handlePlaybackChanged() }
        listenTo(container, InternalEvent.WILL_LOAD_SOURCE.value) { resetVideoInfoAndUserInfo(container) }
        listenTo(container, InternalEvent.DID_LOAD_SOURCE.value) {
            handlePendingEvents()
            cleanLiveProgram()
        }
        listenTo(container, PlayerEvent.DID_SHOW_SKIP_BUTTON.value) { handleSkipButtonDisplayed(it) }
        listenTo(container, PlayerEvent.SKIP_BUTTON_CLICKED.value) { handleSkipButtonClicked(it) }
        listenTo(container, PlayerInternalEvent.DID_CHANGE_CURRENT_PROGRAM.value) { handleEPGProgram(it) }
        listenTo(container, PlayerEvent.START_OVER_BUTTON_CLICKED.value) { session.markClicked() }
        listenTo(container, PlayerEvent.WILL_SKIP_RECAP.value) { session.readyPauseSend() }
        listenTo(container, PlayerInternalEvent.DID_QUICK_SEEK.value) { session.markAdClicked() }
    }

    private fun handleEPGProgram(bundle: Bundle?) {
        // A null bundle or a missing key sets the program to null.
        liveProgram = bundle?.get(InternalEventData.CURRENT_LIVE_PROGRAM.value) as LiveProgram?
    }

    private fun handlePendingEvents() {
        gaService.resetSession()
    }

    private fun handlePlaybackChanged() {
        // Drops every listener this plugin holds, container ones included, so the previous
        // playback stops reporting.
        stopListening()
        container.playback?.let { playback ->
            listenTo(playback, PlayerInternalEvent.DID_LOAD_MEDIA_METADATA.value) { onVideoLoad(it) }
            listenTo(playback, Event.PLAYING.value) { onPlay() }
            listenTo(playback, Event.STALLING.value) { onLoading() }
            listenTo(playback, Event.WILL_SEEK.value) { onSeek(true) }
            listenTo(playback, Event.DID_SEEK.value) { onSeek(false) }
            listenTo(playback, Event.WILL_PAUSE.value) { onPause() }
            listenTo(playback, Event.DID_COMPLETE.value) { onComplete() }
            listenTo(playback, Event.WILL_STOP.value) { onStop() }
            listenTo(playback, Event.ERROR.value) { onError() }
            listenTo(playback, Event.DID_LOOP.value) { onVideoLoop() }
            listenTo(playback, PlayerEvent.WILL_PLAY_AD.value) { onPlayAd() }
            listenTo(playback, PlayerEvent.DFP_WILL_REMOVE_AD_CONTENT.value) { onAdComplete() }
        }
        handleContainerEvents()
        // Options updates are only listened for once a playback has been attached, not from init.
        listenTo(container, InternalEvent.DID_UPDATE_OPTIONS.value) { updateOptions() }
    }

    private fun handleSkipButtonClicked(bundle: Bundle?) {
        // A missing or unknown label leaves the session unchanged.
        when (bundle?.get(PlayerEventData.SKIP_BUTTON_LABEL.value) as? String) {
            "skipRecapButton" -> session.readyPlaySend()
            "skipOpeningButton" -> session.readyBufferSend()
        }
    }

    private fun handleSkipButtonDisplayed(bundle: Bundle?) {
        when (bundle?.get(PlayerEventData.SKIP_BUTTON_LABEL.value) as? String) {
            "skipRecapButton" -> session.readyStartSendFlag()
            "skipOpeningButton" -> session.readyStartSend()
        }
    }

    private fun notify(action: GAAction) {
        if(session.getVideoInfo() != null) {
            // Data is layered in a fixed order: dimensions, then metrics, then custom params, then
            // the container params, and the result is flattened to a map.
            val event = gaService.createEventBuilder().let { builder ->
                GAEventBuilder.addCustomParamData(
                        GAEventBuilder.addCustomMetricData(
                                GAEventBuilder.addCustomDimensionData(
                                        builder,
                                        applicationContext,
                                        session,
                                        container.options,
                                        liveProgram),
                                action, session),
                        applicationContext,
                        action,
                        session,
                        container.options,
                        clock)
            }.let { eventBuilder ->
                GAEventBuilder.addAllParams(eventBuilder, ContainerParams.of(container))
            }.toMap()
            // Only the keys with these prefixes are logged, not the whole hit.
            PlayerLogger.debug(name, "Sending to GA $action:${event.filterKeys { it.startsWith("&cm") }}")
            PlayerLogger.debug(name, "Sending to GA $action:${event.filterKeys { it.startsWith("&cd") }}")
            gaService.sendEvent(event)
            // After sending, each counter the action reported is reset, so the next hit counts
            // from zero.
            if (action.trackLoading) {
                session.setLoadTime(0.0)
            }
            if (action.trackSecondsWatched) {
                session.playTimer.reset()
            }
            if (action.trackSeek) {
                session.setSeekSent(false)
            }
        }
    }

    private fun notifyError(debug: String, videoInfo: VideoInfo, isLive: Boolean) {
        // Slash-separated diagnostics in a fixed order: live flag, position, played, ad and
        // milestone values, playback state, player kind, duration, the debug tag, then a constant.
        val description = "$isLive/${session.currentPosition}/${session.playedSeconds}/${session.adSeconds}/${session.milestoneMinute}/${container.playback?.state}/${session.getPlayerKind()}/${videoInfo.duration}/$debug/9.16.2"
        PlayerLogger.error(name, description)
        val builder = gaService.createExceptionBuilder()
                .setDescription(description)
                .setFatal(false)
                .build()
        gaService.sendEventToPlayerTracker(builder)
    }

    private fun onAdComplete() {
        session.endAd()
    }

    private fun onComplete() {
        // A session that never started, is disabled or has already ended gets no COMPLETE hit.
        if (!session.isDisabled && session.isStarted &&!session.isEnded) {
            notify(GAAction.COMPLETE)
            session.endSession()
        }
    }

    private fun onError() {
        // Errors send END even for disabled or unstarted sessions; only an ended session is
        // skipped.
        if(!session.isEnded) {
            notify(GAAction.END)
            session.endSession()
        }
    }

    private fun onLoading() {
        if (!session.isDisabled) {
            session.startBuffer()
        }
    }

    private fun onPause() {
        if (!session.isDisabled && session.isStarted) {
            session.endBuffer()
            notify(GAAction.PAUSE)
        }
    }

    private fun onPlay() {
        if (!session.isDisabled) {
            session.startSession()
            // The first play starts the progress handler, marks the session started and sends
            // START; every later play sends PLAY.
            val action = if (session.isStarted) {
                GAAction.PLAY
            } else {
                progressElapsedHandler.start()
                session.setStarted(true)
                GAAction.START
            }
            notify(action)
        }
    }

    private fun onPlayAd() {
        // A pause hit is sent only when moving from content into an ad, not between ads.
        if (!session.isAd) {
            onPause()
        }
        session.startAd()
    }

    private fun onProgressUpdate() {
        if (!session.isDisabled) {
            if (session.isStarted) {
                container.playback?.let { playback ->
                    when(playback.state) {
                        // Milestones are checked only while the playback state is PLAYING.
                        Playback.State.PLAYING -> verifyMilestone()
                        else -> {}
                    }
                }
            }
        }
    }

    private fun onSeek(startSeek: Boolean) {
        if (!session.isDisabled && session.isStarted) {
            session.seek(startSeek)
        }
    }

    private fun onStop() {
        if (!session.isDisabled && session.isStarted &&!session.isEnded) {
            notify(GAAction.END)
            session.endSession()
        }
    }

    fun onVideoLoad(bundle: Bundle?) {
        // Reads the "videoInfo" and "userInfo" parcelables; a null bundle sets both to null.
        session.setVideoInfo(bundle?.getParcelable("videoInfo"))
        session.setUserProfile(bundle?.getParcelable("userInfo"))
    }

    private fun onVideoLoop() {
        // Resetting to 0 lets the minute milestones be sent again on the next pass.
        session.setMilestone(0)
    }

    private fun resetVideoInfoAndUserInfo(container: Container) {
        val mimeType = container.options.mimeType
        // Video-id and DRM sources keep their info across source loads; any other mime type clears
        // it.
        if (mimeType != PlayerMimeType.VIDEO_ID.value && mimeType != PlayerMimeType.DRM.value) {
            session.setVideoInfo(null)
            session.setUserProfile(null)
        }

        configureOffLineMetaData()
    }

    private fun updateOptions() {
        session.readStartOption()
        this@GAPlugin.gaService.initTrackers(container.productUA())
        configureOffLineMetaData()
    }

    // Sends a milestone once per full minute of playback position
    private fun verifyMilestone() {
        val current = session.currentPosition
        // Positions under one minute never produce a milestone.
        if (current < 60) return

        val floor = floor(current)
        // For example, 125.4 floors to 125 and 125 % 60 is 5, so it returns; 120.7 floors to 120
        // and passes.
        if (floor % 60 != 0.0) return

        val milestone = (floor / 60).toInt()
        // The handler ticks several times within the same second, so 120 gives milestone 2
        // repeatedly; this check sends it only once.
        if ((milestone == session.milestoneMinute)) return

        val videoInfo = session.getVideoInfo()
        // Compares the previously stored milestone with the duration in minutes; with a 300-second
        // duration (5.0), a stored milestone of 6 sends an error hit before the new milestone is
        // recorded.
        if (videoInfo != null && session.milestoneMinute > session.currentDuration.div(60.0)) {
            notifyError("position", videoInfo, session.isLive)
        }
        session.setMilestone(milestone)
        notify(GAAction.MILESTONE)
    }

    override fun destroy() {
        cleanLiveProgram()
        // The timer is cancelled before the trackers are cleared and the session is reset.
        progressElapsedHandler.cancel()
        gaService.clearTrackers()
        session.reset()
        super.destroy()
    }

    companion object {
        internal const val name = "GAPlugin"

        /**
         * Registers the factory under the plugin name.
         */
        val entry = PluginEntry.Container(name, GAPluginFactory)
    }
}
