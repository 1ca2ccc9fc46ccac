/*
 * Forwards events from the container's current playback to youboraLib: playback, ad and error
 * events. It also collects the video metadata, DAI stream id and CDN metrics that youboraLib's
 * option sets are built from. Container events rebind the playback listeners whenever the playback
 * changes, and clear the collected data when the metrics session id changes. Each call that builds
 * options (init, start, update) reads the same mutable fields, so it sends whatever has arrived so
 * far and null for the rest. Player setup, source change and resource renewal set the adapter to
 * ignored, and only PLAYING or a fatal error during a renewal turns it back on.
 */
package com.selvoro.video.player.plugin.container.youbora

import android.os.Bundle

import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.base.InternalEvent as PlayerInternalEvent
import com.selvoro.video.player.internal.adErrorEvent
import com.selvoro.video.player.internal.adEvent
import com.selvoro.video.player.internal.advertisement
import com.selvoro.video.player.internal.AppLogger
import com.selvoro.video.player.internal.Environment
import com.selvoro.video.player.internal.Resource
import com.selvoro.video.player.internal.UrlUtils
import com.selvoro.video.player.internal.VideoInfo
import com.selvoro.video.player.internal.YouboraOptionsBuilder
import com.selvoro.video.player.internal.YouboraPluginManager
import com.selvoro.video.player.internal.getDaiAdsLoader
import com.selvoro.video.player.internal.getMetricsSession
import com.selvoro.video.player.playback.AndyExoplayerPlayback
import com.google.ads.interactivemedia.v3.api.AdsLoader

import io.meltaria.player.base.ErrorInfo
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Container
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.container.ContainerPlugin

/**
 * The entry always builds instances with a default YouboraPluginManager, so another manager can
 * only come in through this constructor parameter.
 */
internal class YouboraPlugin(container: Container, private val youboraLib: YouboraPluginManager = YouboraPluginManager())
    : ContainerPlugin(container, name = name) {

    companion object {
        @JvmField val name = "youboraPlugin"
        val entry = PluginEntry.Container(name) {
            YouboraPlugin(it)
        }

        private const val NEW_SOURCE_EVENT_NAME = "New Source"
        private const val WILL_RENEW_RESOURCE_EVENT_NAME = "Renew Resource"

        private const val SOURCE = "source"
        private const val ERROR_CODE = "errorCode"
        private const val ERROR_MESSAGE = "errorMessage"
    }

    /**
     * Starts null, so the first load with a non-null session id causes a reset, while a null id
     * before any session does not.
     */
    private var lastVideoSessionId: String? = null
    private var videoInfo: VideoInfo? = null
    private var streamId: String? = null
    /**
     * Count of entries in the "attempts" string array, e.g. three URLs tried gives 3; stays null
     * until a metrics event carries that array.
     */
    private var cdnAttempts: Int? = null
    private var wasFallbackUsed: Boolean? = null
    private var inBackground = false
    /**
     * Set on DID_STOP for an AndyExoplayerPlayback and consumed on the next WILL_PLAY, when the
     * player is handed to youboraLib again.
     */
    private var needRebindPlayback = false
    /**
     * True from WILL_RENEW_RESOURCE until PLAYING or a fatal error; a fatal error inside that
     * window ends the view with fireStop.
     */
    private var isRenewResource = false
    private var lastAdPosition: String? = null
    /**
     * Holds the ids returned by listenTo for playback listeners only, so they can be dropped when
     * the playback changes; container listeners stay bound for the plugin's life.
     */
    private val playbackListenerIds = mutableListOf<String>()

    init {
        bindContainerEvents(container)
    }

    private fun bindContainerEvents(container: Container) {
        listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value) {
            // Old listeners must go first, or a replaced playback would keep feeding youboraLib
            // and the id list would only grow.
            stopPlaybackEvents()
            container.playback?.let { bindPlaybackEvents(it) }
        }

        listenTo(container, InternalEvent.WILL_LOAD_SOURCE.value) {
            val isNewVideoSessionId = getCurrentVideoSessionId() != lastVideoSessionId
            if (isNewVideoSessionId) {
                resetVideoInformation()
                lastVideoSessionId = getCurrentVideoSessionId()
            }
        }

        listenTo(container, InternalEvent.DID_UPDATE_OPTIONS.value) {
            updateOptions()
        }

        listenTo(container, InternalEvent.DID_ENTER_BACKGROUND.value) {
            inBackground = true
        }

        listenTo(container, InternalEvent.DID_ENTER_FOREGROUND.value) {
            inBackground = false
        }
    }

    private fun bindPlaybackEvents(playback: Playback) {
        playbackListenerIds.addAll(listOf(
                listenTo(playback, PlayerInternalEvent.WILL_LOAD_MEDIA_METADATA.value) {
                    initYouboraLib()
                    updateOptions()
                },
                listenTo(playback, PlayerInternalEvent.DID_LOAD_MEDIA_METADATA.value) {
                    loadVideoInfo(it)
                    updateOptions()
                },
                listenTo(playback, PlayerInternalEvent.DID_LOAD_RESOURCE.value) {
                    loadVideoInfo(it)
                    updateOptions()
                },
                listenTo(playback, PlayerInternalEvent.DID_LOAD_RESOURCE_METRICS.value) {
                    loadMetrics(it)
                },
                listenTo(playback, PlayerInternalEvent.DID_LOAD_DAI_ADS_LOADER.value) {
                    // The listener is removed in resetVideoInformation, so it is attached again
                    // here once a new session's loader is reported.
                    daiAdsLoader?.addAdsLoadedListener(daiAdsLoadedListener)
                },
                listenTo(playback, Event.ERROR.value, ::handleError),
                listenTo(playback, PlayerInternalEvent.NON_FATAL_ERROR.value, ::handleNonFatalError),
                listenTo(playback, Event.DID_STOP.value) {
                    handlePlaybackRebind()
                },
                listenTo(playback, Event.DID_PAUSE.value) {
                    youboraLib.pauseAds()
                },
                listenTo(playback, PlayerInternalEvent.DID_SETUP_PLAYER.value) {
                    youboraLib.setAdapterIgnored(true)
                    onSetupPlayer()
                },
                listenTo(playback, Event.PLAYING.value) {
                    youboraLib.setAdapterIgnored(false)
                    isRenewResource = false
                },
                listenTo(playback, Event.WILL_PLAY.value) {
                    rebindIfNeeded()
                },
                listenTo(playback, Event.WATCH_SESSION_END.value) {
                    youboraLib.fireStop()
                },
                listenTo(playback, InternalEvent.WILL_CHANGE_SOURCE.value) {
                    fireNewSource(it)
                    youboraLib.setAdapterIgnored(true)
                },
                listenTo(playback, InternalEvent.WILL_RENEW_RESOURCE.value) {
                    fireRenewSource(it)
                    isRenewResource = true
                    youboraLib.setAdapterIgnored(true)
                },
                listenTo(playback, PlayerInternalEvent.DID_RECEIVE_AD_EVENT.value, ::onAdEvent),
                listenTo(playback, PlayerEvent.DID_LOAD_AD.value) { bundle ->
                    val ad = bundle.advertisement
                    lastAdPosition = ad?.position
                },
                listenTo(playback, PlayerEvent.DFP_DID_DISCARD_AD_BREAK.value) {
                    // Only when the last loaded ad's position equals "pos-roll" are all ads
                    // stopped; any other value, including null when no ad has loaded since the
                    // reset, ends just the current break.
                    if (lastAdPosition == "pos-roll") {
                        youboraLib.stopAds()
                    } else {
                        youboraLib.stopAdBreak()
                    }
                },
                listenTo(playback, PlayerInternalEvent.DID_RECEIVE_AD_ERROR.value, ::onAdErrorEvent)
        ))
    }

    private fun fireNewSource(bundle: Bundle?) {
        bundle?.let { it ->
            val source = it.getParcelable<Resource>("newSource") ?: return@let
            val errorInfo = it.getParcelable<ErrorInfo>("errorInfo") ?: return@let
            val params = mutableMapOf(
                    SOURCE to (source.url?.let { url -> UrlUtils.sanitize(url) } ?: ""),
                    ERROR_CODE to errorInfo.code.toString(),
                    ERROR_MESSAGE to errorInfo.message
            )
            youboraLib.fireEvent(NEW_SOURCE_EVENT_NAME, params)
        }
    }

    private fun fireRenewSource(bundle: Bundle?) {
        bundle?.let { it ->
            val errorInfo = it.getParcelable<ErrorInfo>("renewReason") ?: return@let
            val params = mutableMapOf(
                    ERROR_CODE to errorInfo.code.toString(),
                    ERROR_MESSAGE to errorInfo.message
            )
            youboraLib.fireEvent(WILL_RENEW_RESOURCE_EVENT_NAME, params)
        }
    }

    /**
     * Null when shared data holds no metrics session, which also makes the options carry a null
     * session id.
     */
    private fun getCurrentVideoSessionId() = container.sharedData.getMetricsSession()?.sessionId

    /**
     * Resolved from the container options on every access rather than cached.
     */
    private val daiAdsLoader: AdsLoader?
        get() = with(container) {
            options.getDaiAdsLoader()
        }

    /**
     * Records the DAI stream id once the stream manager loads and pushes fresh options, so later
     * reports carry it.
     */
    private val daiAdsLoadedListener = AdsLoader.AdsLoadedListener { event ->
        streamId = event.streamManager?.streamId
        updateOptions()
    }

    /**
     * Null when the option is absent or not a Boolean.
     */
    private fun getDisableAds() = container.options[PlayerOption.DISABLE_ADS.value] as? Boolean

    private fun getExoplayerPlayback() = container.playback as? AndyExoplayerPlayback

    private fun getGloboId() = container.options[PlayerOption.GLOBO_ID.value]?.toString()

    private fun getSource() = container.options.source

    private fun getYouboraAccount() = Environment.fromOptions(container.options).youboraAccount

    internal fun handleError(bundle: Bundle?) {
        val error = bundle?.getParcelable<ErrorInfo>(Event.ERROR.value)
        youboraLib.handleError(error)

        // During a renewal the adapter is still ignored, so it is switched back on before
        // fireStop, and the flag is cleared so a second error does not stop again.
        if (isRenewResource) {
            youboraLib.setAdapterIgnored(false)
            youboraLib.fireStop()
            isRenewResource = false
        }
    }

    internal fun handleNonFatalError(bundle: Bundle?) {
        val error = bundle?.getParcelable<ErrorInfo>(Event.ERROR.value)
        youboraLib.handleError(error, isFatalError = false)
    }

    private fun handlePlaybackRebind() {
        // Playbacks other than AndyExoplayerPlayback never request a rebind.
        getExoplayerPlayback()?.also {
            needRebindPlayback = true
        }
    }

    private fun initYouboraLib() {
        val options = YouboraOptionsBuilder(
            videoInfo, getExoplayerPlayback(), getCurrentVideoSessionId(), getYouboraAccount(), getGloboId(),
            getSource(), getDisableAds(), streamId, cdnAttempts, wasFallbackUsed
        )
        youboraLib.init(options, applicationContext)
        AppLogger.debug(name, "Init youbora plugin")
    }

    private fun loadMetrics(bundle: Bundle?) {
        bundle?.getStringArray("attempts")?.let {
            // Left unchanged when the bundle has no "attempts" array.
            cdnAttempts = it.size
        }
        bundle?.let {
            // getBoolean yields false for a missing key, so any non-null bundle sets this field,
            // even without "fallbackUsed".
            wasFallbackUsed = it.getBoolean("fallbackUsed")
        }
    }

    private fun loadVideoInfo(bundle: Bundle?) {
        bundle?.getParcelable<VideoInfo>("videoInfo")?.let {
            videoInfo = it
        }
    }

    internal fun onAdErrorEvent(bundle: Bundle?) {
        youboraLib.onAdError(bundle.adErrorEvent)
    }

    internal fun onAdEvent(bundle: Bundle?) {
        // Ad events are dropped while the app is in the background; ad errors are still forwarded.
        if (inBackground) {
            return
        }
        youboraLib.onAdEvent(bundle.adEvent)
    }

    private fun onSetupPlayer() {
        // Reporting starts only when the playback is an AndyExoplayerPlayback and videoInfo has
        // already been loaded; otherwise this setup is not reported.
        val playback = getExoplayerPlayback() ?: return

        videoInfo?.let {
            setupYoubora(playback, it)
        }
    }

    private fun rebindIfNeeded() {
        val playback = getExoplayerPlayback() ?: return
        if (needRebindPlayback) {
            youboraLib.setPlayer(playback)
            needRebindPlayback =false
        }
    }

    /**
     * Clears only per-video data; inBackground, isRenewResource and the playback listeners are
     * kept across sessions.
     */
    private fun resetVideoInformation() {
        videoInfo = null
        streamId = null
        cdnAttempts = null
        wasFallbackUsed = null
        needRebindPlayback = false
        lastAdPosition = null

        // Detaching stops a loader from the previous session from overwriting streamId later.
        daiAdsLoader?.removeAdsLoadedListener(daiAdsLoadedListener)

        AppLogger.info(name, "video information reset")
    }

    private fun setupYoubora(playback: AndyExoplayerPlayback, videoInfo: VideoInfo) {
        // Passes the given playback and videoInfo rather than reading fields, so the non-null
        // values checked in onSetupPlayer are used.
        val options = YouboraOptionsBuilder(
                videoInfo, playback, getCurrentVideoSessionId(), getYouboraAccount(), getGloboId(),
                getSource(), getDisableAds(), streamId, cdnAttempts, wasFallbackUsed
        )
        youboraLib.start(options, playback)
    }

    private fun stopPlaybackEvents() {
        // Ids are cleared after use so a later rebind does not stop listeners that are already
        // gone.
        playbackListenerIds.forEach { stopListening(it) }
        playbackListenerIds.clear()
    }

    private fun updateOptions() {
        // Same argument order as in initYouboraLib and setupYoubora; any change to the builder
        // must be made in all three.
        val options = YouboraOptionsBuilder(
            videoInfo, getExoplayerPlayback(), getCurrentVideoSessionId(), getYouboraAccount(), getGloboId(),
            getSource(), getDisableAds(), streamId, cdnAttempts, wasFallbackUsed
        )
        youboraLib.updateOptions(options)
    }

    override fun destroy() {
        super.destroy()
        // youboraLib is destroyed with the plugin, including a manager passed into the
        // constructor.
        youboraLib.destroy()
    }
}
