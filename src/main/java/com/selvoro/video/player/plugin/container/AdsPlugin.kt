/*
 * Turns IMA ad events heard on the current playback into player ad events, and tracks
 * picture-in-picture and background state from the container. On each playback change,
 * handlePlaybackChange drops the listeners it placed on the previous playback and subscribes to ad
 * events, WILL_PLAY and the DAI loader event on the new one. For DAI streams, the ads loader's
 * errors and its stream manager's events are triggered again on the playback, so the events come
 * back through onAdEvent like any other ad event. The two flags are shared state:
 * picture-in-picture hides the ad view, and background state allows a pending ad break to be
 * discarded.
 */
package com.selvoro.video.player.plugin.container

import android.os.Bundle
import android.view.View
import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.internal.AppLogger
import com.selvoro.video.player.internal.DeviceCapabilities
import com.selvoro.video.player.internal.adErrorEventToBundle
import com.selvoro.video.player.internal.adEvent
import com.selvoro.video.player.internal.adEventToBundle
import com.selvoro.video.player.internal.adToBundle
import com.selvoro.video.player.internal.getDaiAdsLoader
import com.selvoro.video.player.internal.isDisableBackgroundPlayback
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Container
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.container.ContainerPlugin

internal class AdsPlugin(container: Container) : ContainerPlugin(container, name = "AdsPlugin") {

    /**
     * Set and cleared by the container's PiP events; while true, refreshAdViewVisibility keeps the
     * ad view invisible.
     */
    private var inPictureInPicture: Boolean = false
    /**
     * Read only by discardAdBreakIfNeeded.
     */
    private var inBackground: Boolean = false
    /**
     * IDs of the listeners placed on the current playback, kept so they can be removed when the
     * playback is replaced.
     */
    private val playbackListenerIds: MutableList<String> = mutableListOf()

    init {

        listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value) {
            handlePlaybackChange()
        }
        listenTo(container, Event.DID_ENTER_PIP.value) {
            inPictureInPicture = true
            refreshAdViewVisibility()
        }
        listenTo(container, Event.DID_EXIT_PIP.value) {
            inPictureInPicture = false
            refreshAdViewVisibility()
        }
        listenTo(container, InternalEvent.DID_ENTER_BACKGROUND.value) {
            inBackground = true
        }
        listenTo(container, InternalEvent.DID_ENTER_FOREGROUND.value) {
            inBackground = false
        }
    }

    private fun handlePlaybackChange() {
        val playback = container.playback ?: return
        // Removing the old listeners first leaves one set at a time, so repeated playback changes
        // do not handle each ad event twice.
        stopPlaybackListeners()

        playbackListenerIds.addAll(arrayOf(
            listenTo(playback, com.selvoro.video.player.base.InternalEvent.DID_RECEIVE_AD_EVENT.value) { bundle ->
                onAdEvent(bundle)
            },
            listenTo(playback, Event.WILL_PLAY.value) {
                // Before playback starts, a pending ad break may be discarded if the app is in the
                // background.
                discardAdBreakIfNeeded()
            },
            listenTo(playback, com.selvoro.video.player.base.InternalEvent.DID_LOAD_DAI_ADS_LOADER.value) {
                // The loader is read from the container options; if the options hold none, no DAI
                // events are forwarded.
                container.options.getDaiAdsLoader()?.let { forwardDaiAdEvents(it) }
            }
        ))
    }

    /**
     * Hands the ad events and errors of the DAI stream to the current playback, where this plugin
     * and the analytics plugins hear them.
     */
    private fun forwardDaiAdEvents(adsLoader: AdsLoader) {
        adsLoader.addAdErrorListener { errorEvent ->
            container.playback?.trigger(
                com.selvoro.video.player.base.InternalEvent.DID_RECEIVE_AD_ERROR.value,
                errorEvent.adErrorEventToBundle()
            )
        }
        // Stream manager events can be hooked only once the loader reports a loaded stream, and a
        // load without a stream manager is skipped. Each trigger targets the playback current when
        // the event fires, not the playback present at registration.
        adsLoader.addAdsLoadedListener { loadedEvent ->
            loadedEvent.streamManager?.addAdEventListener { adEvent ->
                container.playback?.trigger(
                    com.selvoro.video.player.base.InternalEvent.DID_RECEIVE_AD_EVENT.value,
                    adEvent.adEventToBundle()
                )
            }
        }
    }

    private fun onAdEvent(bundle: Bundle?) {
        // Bundles from which no ad event can be read are ignored.
        val adEvent = bundle.adEvent ?: return

        // Branches that fully handle their event return early, and the rest yield one PlayerEvent
        // that is triggered at the end. Some emit an extra event first: CONTENT_PAUSE_REQUESTED
        // sends WILL_PLAY_AD and then DFP_DID_PAUSE_CONTENT.
        val playerEvent = when(adEvent.type) {
            AdEvent.AdEventType.LOADED -> {
                refreshAdViewVisibility()
                triggerPlaybackEvent(PlayerEvent.DID_LOAD_AD, adEvent.ad.adToBundle())
                // Checking again at load time lets an ad that loads while the app is in the
                // background be dropped before it plays.
                discardAdBreakIfNeeded()
                return
            }
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                triggerPlaybackEvent(PlayerEvent.WILL_PLAY_AD)
                PlayerEvent.DFP_DID_PAUSE_CONTENT
            }
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                triggerPlaybackEvent(PlayerEvent.DFP_DID_RESUME_CONTENT)
                PlayerEvent.DFP_DID_REMOVE_AD_CONTENT
            }
            AdEvent.AdEventType.COMPLETED -> PlayerEvent.DFP_WILL_REMOVE_AD_CONTENT
            AdEvent.AdEventType.STARTED -> PlayerEvent.PLAYING_AD
            AdEvent.AdEventType.PAUSED -> {
                onPause()
                return
            }
            AdEvent.AdEventType.RESUMED -> {
                resumeAd()
                return
            }
            AdEvent.AdEventType.CLICKED -> PlayerEvent.DID_CLICK_AD
            AdEvent.AdEventType.SKIPPED -> PlayerEvent.DID_SKIP_AD
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> PlayerEvent.DID_COMPLETE_ALL_ADS
            else -> {
                // Every other IMA event type is only logged.
                AppLogger.debug(name, "Event not handled: ${adEvent.adData}")
                return
            }
        }

        triggerPlaybackEvent(playerEvent)
    }

    private fun resumeAd() {
        refreshAdViewVisibility()
        focusSkipButton()
        triggerPlaybackEvent(PlayerEvent.DID_RESUME_AD)
    }

    private fun onPause() {
        // Pausing hides the ad view regardless of PiP; resumeAd restores it according to the PiP
        // flag.
        updateAdViewVisibility(false)
        triggerPlaybackEvent(PlayerEvent.DID_PAUSE_AD)
    }

    private fun updateAdViewVisibility(isVisible: Boolean) {
        container.playback?.adView?.apply {
            // INVISIBLE rather than GONE keeps the view's layout space while it is hidden.
            visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun refreshAdViewVisibility() {
        updateAdViewVisibility(!inPictureInPicture)
    }

    private fun focusSkipButton() {
        // Focus is moved only on devices that report ad focus support.
        if (DeviceCapabilities.isAdFocusSupported()) {
            container.playback?.focusAdSkipButton()
        }
    }

    private fun triggerPlaybackEvent(event: PlayerEvent, bundle: Bundle? = null) {
        container.playback?.trigger(event.value, bundle)
    }

    private fun discardAdBreakIfNeeded() {
        // An ad break is discarded only when the device lacks ad focus support, the app is in the
        // background, and the options do not disable background playback.
        if (DeviceCapabilities.isAdFocusSupported()) return
        val playback = container.playback ?: return
        if (inBackground && !container.options.isDisableBackgroundPlayback()) {
            playback.discardAdBreak()
        }
    }

    private fun stopPlaybackListeners() {
        playbackListenerIds.forEach {
            stopListening(it)
        }
        // Clearing the list lets the next handlePlaybackChange start from an empty set.
        playbackListenerIds.clear()
    }

    companion object {
        /**
         * Registration entry whose factory builds one instance per container.
         */
        val entry = PluginEntry.Container(name = "AdsPlugin", factory = ::AdsPlugin)
    }
}
