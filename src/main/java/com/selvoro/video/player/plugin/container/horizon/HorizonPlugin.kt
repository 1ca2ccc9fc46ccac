/*
 * Reports a container's playback activity to a remote activity endpoint. Source events on the
 * container rebind the plugin to the current playback, and playback events update a small session
 * state (started, ended, playing an ad) that decides which play, pause, seek and stop actions are
 * reported. Two repeating timers add more reports: one sends a request each time a non-live
 * video's progress passes a new 5% step, and the other sends live pings. Every request goes
 * through executeRequest, which merges default fields, optional tags from the options and event
 * fields, then sends them on an IO coroutine and only logs failures. pingCount and
 * lastNotifiedPoint are shared by both timers and cleared by resetMetrics.
 */
package com.selvoro.video.player.plugin.container.horizon

import android.os.Bundle

import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.base.ErrorCode
import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.base.PlayerMimeType
import com.selvoro.video.player.base.InternalEvent as PlayerInternalEvent
import com.selvoro.video.player.internal.AppLogger
import com.selvoro.video.player.internal.CoroutineDispatchers
import com.selvoro.video.player.internal.DefaultDependencyGraph
import com.selvoro.video.player.internal.Environment
import com.selvoro.video.player.internal.HorizonRequestSender
import com.selvoro.video.player.network.HttpClient2
import com.selvoro.video.player.internal.IoCoroutineScope
import com.selvoro.video.player.internal.PeriodicTimer
import com.selvoro.video.player.internal.PlaybackSessionState
import com.selvoro.video.player.internal.RepeatingTimer
import com.selvoro.video.player.internal.RequestSender
import com.selvoro.video.player.internal.Resource
import com.selvoro.video.player.internal.SystemClockSource
import com.selvoro.video.player.internal.TimeProvider
import com.selvoro.video.player.internal.VideoInfo
import com.selvoro.video.player.internal.getSessionStats
import com.selvoro.video.player.internal.isDisableAds
import com.selvoro.video.player.internal.resolveAuthCookie

import io.meltaria.player.base.ErrorInfo
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Container
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.container.ContainerPlugin

import java.util.UUID

import kotlin.math.floor

import kotlinx.coroutines.launch

/**
 * By default, requests go through an HttpClient2 taken from the dependency graph, to a path under
 * the environment's horizon host.
 */
internal class HorizonPlugin(
    container: Container,
    private val api: RequestSender = HorizonRequestSender(
        DefaultDependencyGraph.dependencies.getValue(HttpClient2::class).invoke() as HttpClient2,
        "${Environment.fromOptions(container.options).horizon}/auth-session/activity/webmedia/"
    ),
    private val defaultPingScheduler: RepeatingTimer = PeriodicTimer(),
    private val livePingScheduler: RepeatingTimer = PeriodicTimer(),
    private val dispatcherProvider: CoroutineDispatchers = DefaultDependencyGraph.dependencies.getValue(
        CoroutineDispatchers::class
    ).invoke() as CoroutineDispatchers,
    private val timeProvider: TimeProvider = SystemClockSource()
) : ContainerPlugin(container, name = name) {

    /**
     * Counts timer-driven requests. It is added to the session's totalActionCount to form the
     * index in "time_N" and the live "n" field, and it returns to 0 in resetMetrics.
     */
    private var pingCount = 0

    /**
     * Starts below zero, so the first progress check sends a request even at 0% progress, because
     * point 0.0 is greater than -1.0.
     */
    private var lastNotifiedPoint = -1.0

    private var videoInfo: VideoInfo? = null

    private var selectedResource: Resource? = null

    /**
     * Decides whether the options source can act as the media id, and whether video info survives
     * WILL_LOAD_SOURCE.
     */
    private val globoMimetype = PlayerMimeType.VIDEO_ID.value

    private var horizonSession = HorizonSession()

    /**
     * These flags gate onPlay, onPause, onSeek, onStop and onPlayAd. They are cleared only by
     * reset(), which runs on WILL_LOAD_MEDIA_METADATA.
     */
    inner class HorizonSession(
        private var started: Boolean = false,
        private var ended: Boolean = false,
        private var playingAd: Boolean = false,
    ) {

        fun reset() {
            started = false
            ended = false
            playingAd = false
        }

        fun setEnded(value: Boolean) {
            ended = value
        }

        fun getEnded(): Boolean = ended

        fun setPlayingAd(value: Boolean) {
            playingAd = value
        }

        fun getPlayingAd(): Boolean = playingAd

        fun setStarted(value: Boolean) {
            started = value
        }

        fun getStarted(): Boolean = started

    }

    /**
     * Only container listeners are bound here; playback listeners are added once DID_LOAD_SOURCE
     * reaches handleSourceChange. The timer callbacks are registered now, while start() is called
     * only from onPlay and livePing.
     */
    init {
        bindContainerEvents(container)

        defaultPingScheduler.scheduleRepeating(NOTIFY_INTERVAL) {
            notifyRelevantPoint()
        }

        livePingScheduler.scheduleRepeating(LIVE_PING_INTERVAL) {
            notifyLivePing()
        }
    }

    /**
     * Without session state, player_id is empty and each request gets a new random
     * video_session_id. Both bitrates may be null.
     */
    private fun defaultParams(): MutableMap<String, Any?> = mutableMapOf(
        "object" to "video:${getMediaId()}",
        "player_id" to (getSession()?.playerSessionId ?: ""),
        "player_version" to "33.3.0",
        "video_session_id" to (getSession()?.videoSessionId ?: UUID.randomUUID().toString()),
        "playback" to "exoplayer",
        "player_type" to "android",
        "ads_disabled" to getDisableAds(),
        "encrypted" to getEncrypted(),
        "cdn" to getCdn(),
        "nominal_bitrate" to container.playback?.bitrate,
        "avg_bitrate" to container.playback?.avgBitrate,
    )

    /**
     * The key index combines action and ping counts: 3 actions and 2 pings give "time_5". When
     * videoInfo is null, duration is sent as the string "null".
     */
    private fun notifyParams(session: PlaybackSessionState): MutableMap<String, String> =
        mutableMapOf(
            "time_${session.totalActionCount + pingCount}" to session.positionMillis.toString(),
            "last_at" to timeProvider.currentTimeMillis.toString(),
            "duration" to videoInfo?.duration.toString(),
            "started_at" to session.startTime.toString(),
            "btime" to session.stallingTimeCounter.getElapsed().toString(),
            "domain" to getAppId(),
            "subscriber_only" to (videoInfo?.isSubscriberOnly == true).toString(),
            "watch_time" to session.watchTimeCounter.getElapsed().toString()
        ).apply { addingLatLongParams(this) }

    /**
     * Coordinates are added only when both options are Double values; any other type leaves both
     * keys out.
     */
    private fun addingLatLongParams(params: MutableMap<String, String>) {
        val latitude = container.options[PlayerOption.LATITUDE.value]
        val longitude = container.options[PlayerOption.LONGITUDE.value]
        if (latitude is Double && longitude is Double) {
            params["lat"] = latitude.toString()
            params["long"] = longitude.toString()
        }
    }

    /**
     * Both DID_COMPLETE and WILL_STOP lead to onStop, and the ended flag lets only the first of
     * them report. Container listeners are bound again at the end, after stopListening in
     * handleSourceChange.
     */
    private fun bindEvents() {
        container.playback?.let { playback ->
            listenTo(playback, PlayerInternalEvent.WILL_LOAD_MEDIA_METADATA.value) {
                resetVideoInformation()
            }

            listenTo(playback, PlayerInternalEvent.DID_LOAD_RESOURCE.value, this@HorizonPlugin::onVideoLoaded)

            listenTo(playback, Event.PLAYING.value) {
                onPlay()
            }

            listenTo(playback, Event.DID_PAUSE.value) {
                onPause()
            }

            listenTo(playback, Event.DID_SEEK.value) {
                onSeek()
            }

            listenTo(playback, Event.DID_COMPLETE.value) {
                onStop()
            }

            listenTo(playback, Event.WILL_STOP.value) {
                onStop()
            }

            listenTo(playback, Event.ERROR.value, this@HorizonPlugin::onError)

            listenTo(playback, PlayerInternalEvent.NON_FATAL_ERROR.value, this@HorizonPlugin::onError)

            listenTo(playback, PlayerEvent.DFP_DID_PAUSE_CONTENT.value) {
                onPlayAd()
            }

            listenTo(playback, PlayerEvent.DFP_DID_RESUME_CONTENT.value) {
                onAdComplete()
            }

            listenTo(playback, Event.DID_CHANGE_MEDIA_TYPE.value) {
                checkIfAdIsCompleted()
            }

            listenTo(playback, InternalEvent.WILL_CHANGE_SOURCE.value, this@HorizonPlugin::updateSource)

        }
        bindContainerEvents(container)
    }

    private fun bindContainerEvents(container: Container) {
        listenTo(container, InternalEvent.WILL_LOAD_SOURCE.value) {
            resetExternalVideoInformation()
        }

        listenTo(container, InternalEvent.DID_LOAD_SOURCE.value) {
            handleSourceChange()
        }
    }

    /**
     * Any media type other than AD ends the ad state, so onPause and onSeek report again.
     */
    private fun checkIfAdIsCompleted() {
        if (container.playback?.mediaType != Playback.MediaType.AD) {
            onAdComplete()
        }
    }

    /**
     * The cookie is passed only when isGloboAuthCookie holds; otherwise null is sent. Later putAll
     * calls override earlier keys, so event fields win over tags, and tags win over defaults.
     */
    private fun executeRequest(extraParams: Map<String, String>) {
        val authCookie = resolveAuthCookie(container, videoInfo)
            .takeIf { isGloboAuthCookie() }

        val params = defaultParams().apply {
            getHorizonTags()?.let { putAll(it) }
            putAll(extraParams)
        }

        AppLogger.debug(
            "$name-Params",
            params.toString()
        )

        // requestType() runs inside the coroutine, so it reads videoInfo at send time rather than
        // at call time.
        IoCoroutineScope.launch(dispatcherProvider.ioDispatcher()) {
            runCatching {
                api.sendRequest(
                    authCookie,
                    params,
                    requestType()
                )
            }.onSuccess {
                AppLogger.debug(
                    name,
                    "sent horizon request"
                )
            }.onFailure {
                AppLogger.debug(
                    name,
                    "couldn't send horizon request with error: ${it.message}"
                )
            }
        }
    }

    private fun getAppId(): String {
        return applicationContext.applicationInfo?.packageName ?: unknown
    }

    private fun getCdn(): String = selectedResource?.cdn ?: "none"

    private fun getDisableAds(): String = container.options.isDisableAds().toString()

    private fun getEncrypted(): String = (videoInfo?.isDrm == true).toString()

    private fun getHorizonTags(): HashMap<String, String>? =
        container.options[PlayerOption.HORIZON_EXTRAS.value] as? HashMap<String, String>

    /**
     * Prefers the loaded video id. Without one, it uses the options source when the mime type
     * starts with the VIDEO_ID value, and "unknown" otherwise, including when the source is null.
     */
    private fun getMediaId(): String {
        var mediaId = videoInfo?.videoId?.toString()
        if (mediaId == null) {
            if (container.options.mimeType?.takeIf { it.startsWith(globoMimetype) } != null) {
                mediaId = container.options.source ?: unknown
            } else {
                mediaId = unknown
            }
        }
        return mediaId
    }

    private fun getSession(): PlaybackSessionState? =
        container.sharedData.getSessionStats()

    /**
     * Stopping the timers and clearing counters before rebinding means a new source starts
     * counting progress steps from zero.
     */
    private fun handleSourceChange() {
        resetMetrics()
        stopListening()
        bindEvents()
    }

    private fun isDvrInUse(): Boolean = container.playback?.isDvrInUse ?: false

    /**
     * True only when video info is loaded and carries no auth cookie of its own.
     */
    private fun isGloboAuthCookie(): Boolean = videoInfo?.run { authCookie == null } ?: false

    /**
     * For live videos only, starts the live timer and sends one ping at once instead of waiting a
     * full interval.
     */
    private fun livePing() {
        videoInfo
            ?.takeIf { it.isLive }
            ?.let {
                livePingScheduler.start()
                notifyLivePing()
            }
    }

    /**
     * Nothing is sent while the shared data holds no session stats.
     */
    private fun notify(extraParams: Map<String, String>?) {
        getSession()?.let { sessionState ->
            executeRequest(notifyParams(sessionState).apply { putAll(extraParams ?: emptyMap()) })
        }
    }

    /**
     * Skipped for live video or when no video info is loaded. Pause count 2 at position 42000
     * gives pause_total=2 and pause_id_2=42000.
     */
    private fun notifyAction(action: String) {
        getSession()?.let { session ->
            videoInfo
                ?.takeUnless { it.isLive }
                ?.let {
                    val actionCount = session.getActionCount(action)
                    notify(
                        mapOf(
                            "${action}_total" to actionCount.toString(),
                            "${action}_id_$actionCount" to session.positionMillis.toString()
                        )
                    )
                }
        }
    }

    /**
     * The counter is incremented before use, so the first ping with 1 prior action sends n=2.
     */
    private fun notifyLivePing() {
        pingCount++
        val n = pingCount + (getSession()?.totalActionCount ?: 0)
        val params = mutableMapOf(
            "domain" to getAppId(),
            "n" to n.toString(),
            "dvr" to if (isDvrInUse()) "1" else "0"
        )
        videoInfo?.signal?.let {
            params["signal"] = it
        }
        addingLatLongParams(params)
        executeRequest(params)
    }

    private fun notifyRelevantPoint() {
        getSession()?.let { session ->
            videoInfo
                ?.takeUnless { it.isLive }
                ?.let {
                    val ratio = session.progressPercent
                    // Round down to the nearest multiple of 5
                    val point = floor(ratio / 5.0) * 5.0
                    if (point > lastNotifiedPoint) {
                        pingCount++
                        notify(null)
                        lastNotifiedPoint = point
                    }
                }
        }
    }

    private fun onAdComplete() {
        horizonSession.setPlayingAd(false)
    }

    /**
     * Sent without checking session or ad state. A missing bundle, error info or code is reported
     * as "unknown".
     */
    private fun onError(bundle: Bundle?) {
        val errorInfo = bundle?.getParcelable<ErrorInfo>(Event.ERROR.value)
        val errorString = errorInfo?.code
            ?.let { ErrorCode.errorInternalDescription(it) }
            ?: unknown
        executeRequest(
            mapOf(
                "started_at" to timeProvider.currentTimeMillis.toString(),
                "error" to errorString,
                "url" to getAppId()
            )
        )
    }

    private fun onPause() {
        if (!horizonSession.getPlayingAd()) {
            if (horizonSession.getStarted()) {
                notifyAction("pause")
            }
        }
    }

    /**
     * Ads suppress play reports. started is set last, after the play action and live ping are
     * sent.
     */
    private fun onPlay() {
        if (horizonSession.getPlayingAd()) return

        defaultPingScheduler.start()
        notifyAction("play")
        livePing()
        horizonSession.setStarted(true)
    }

    /**
     * For an ad before content has started, a play and then a pause are reported first. They must
     * run before playingAd is set, since both become no-ops afterwards.
     */
    private fun onPlayAd() {
        if (horizonSession.getEnded()) return

        if (!horizonSession.getStarted()) {
            onPlay()
        }
        onPause()
        horizonSession.setPlayingAd(true)
    }

    /**
     * Seeks before the first play or during an ad are not reported.
     */
    private fun onSeek() {
        if (horizonSession.getPlayingAd()) return

        if (horizonSession.getStarted()) {
            notifyAction("seek")
        }
    }

    /**
     * Reports stop once, then halts both timers and clears counters. ended stays true until
     * resetVideoInformation runs.
     */
    private fun onStop() {
        if (horizonSession.getEnded()) return

        notifyAction("stop")
        resetMetrics()
        horizonSession.setEnded(true)
    }

    /**
     * A bundle without a "videoInfo" entry leaves the current info and resource unchanged.
     */
    private fun onVideoLoaded(bundle: Bundle?) {
        AppLogger.debug(
            name,
            "onVideoLoaded"
        )
        bundle?.getParcelable<VideoInfo>("videoInfo")?.let {
            videoInfo = it
            selectedResource = it.resource
        }
    }

    /**
     * Without video info, the live request type is used.
     */
    private fun requestType(): String =
        videoInfo
            ?.run { if (isLive) "watchLive" else "watch" }
            ?: "watchLive"

    /**
     * Info is kept only when the mime type equals the VIDEO_ID value exactly, unlike getMediaId's
     * prefix check.
     */
    private fun resetExternalVideoInformation() {
        if (container.options.mimeType != globoMimetype) {
            videoInfo = null
            selectedResource = null

            AppLogger.info(
                name,
                "external video information reset"
            )
        }
    }

    private fun resetMetrics() {
        pingCount = 0
        lastNotifiedPoint = -1.0
        defaultPingScheduler.stop()
        livePingScheduler.stop()
    }

    private fun resetVideoInformation() {
        horizonSession.reset()
        videoInfo = null
        selectedResource = null
        AppLogger.info(
            name,
            "video information reset"
        )
    }

    /**
     * A missing bundle or "newSource" entry keeps the current resource.
     */
    private fun updateSource(bundle: Bundle?) {
        selectedResource = bundle?.getParcelable("newSource") ?: return
    }

    /**
     * Timers are stopped before super.destroy() so no callback fires after teardown.
     */
    override fun destroy() {
        defaultPingScheduler.stop()
        livePingScheduler.stop()
        super.destroy()
    }

    companion object {
        private const val NOTIFY_INTERVAL = 5000L
        const val name = "horizonPlugin"
        private const val LIVE_PING_INTERVAL = 60000L
        private const val unknown = "unknown"
        /**
         * Registers the constructor so the plugin is built with all its default dependencies.
         */
        val entry = PluginEntry.Container(
            name,
            ::HorizonPlugin
        )
    }
}
