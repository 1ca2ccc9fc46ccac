/*
 * Requests a DAI live stream through the IMA SDK and suspends until the stream player from the
 * UrlLoaderFactory reports the final stream URL, or until the ads loader reports an error.
 * requestLiveStream builds a FrameLayout, pairs it with the stream player in a display container,
 * adds ad tag parameters taken from the container options, and stores the player, the layout and
 * the ads loader in those options. When the SDK loads, the stream manager is set up and passes tap
 * and ad break events to the container. release tears down the same objects and clears those
 * option entries.
 */
package com.selvoro.video.player.internal

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.R
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer
import com.google.ads.interactivemedia.v3.api.StreamManager
import com.google.ads.interactivemedia.v3.api.StreamRequest
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Container
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Loads a DAI live stream using the Google Interactive Media Ads (IMA) SDK and
 * waits for the stream player to receive the final stream URL.
 */
internal class DaiAdsLoader(
    private val context: Context,
    private val andyVideoStreamPlayerFactory: UrlLoaderFactory,
    private val streamDisplayContainerFactory: ImaDisplayContainerFactory,
    private val imaSdkFactory: ImaSdkFactory,
    private val imaSdkSettings: ImaSdkSettings,
    private val platformInfo: PlatformInfo =
        DefaultDependencyGraph.dependencies.getValue(PlatformInfo::class).invoke() as PlatformInfo
) {
    /**
     * These fields hold what requestLiveStream and the loaded callback created, so that release
     * can detach the listeners and destroy the SDK objects. Each one is null until it is set and
     * again after release.
     */
    private var streamDisplayContainer: StreamDisplayContainer? = null
    private var streamManager: StreamManager? = null
    private var adsLoader: AdsLoader? = null
    private var adErrorListener: AdErrorEvent.AdErrorListener? = null
    private var adsLoadedListener: AdsLoader.AdsLoadedListener? = null

    /**
     * Builds a full-size layout with a fixed view id, which is stored in the container options as
     * the DAI ad display container.
     */
    private fun createPlayerLayout(): FrameLayout {
        return FrameLayout(context).apply {
            id = R.id.daiAdDisplayContainer
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The ad display container is only shown on native Android platforms
            visibility =
                if (platformInfo.platform.toPlayerType() == PlayerPlatform.ANDROID_NATIVE) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
    }

    /**
     * Joins entries as key=value pairs separated by '&', so {a=1, b=x} gives "a=1&b=x". A null or
     * empty map gives null, and then no cust_params entry is added.
     */
    private fun Map<*, *>?.encodeCustomData() =
        this?.takeIf { it.isNotEmpty() }
            ?.map { "${it.key}=${it.value}" }
            ?.joinToString("&")

    /**
     * A missing option gives null, but the unchecked cast throws ClassCastException if the option
     * holds something other than a map.
     */
    private val Container.daiCustomData get() = options[PlayerOption.DAI_CUSTOM_DATA.value] as Map<*, *>?

    private fun dispatchAdEvent(adEvent: AdEvent, container: Container) {
        // Only tap, ad break start and ad break end are forwarded; any other type maps to null and
        // triggers nothing.
        when (adEvent.type) {
            AdEvent.AdEventType.TAPPED ->
                InternalEvent.DID_TAP_DAI_DISPLAY_CONTAINER
            AdEvent.AdEventType.AD_BREAK_STARTED ->
                InternalEvent.DID_START_DAI_AD_BREAK
            AdEvent.AdEventType.AD_BREAK_ENDED ->
                InternalEvent.DID_END_DAI_AD_BREAK
            else ->
                null
        }?.also { container.trigger(it.value) }
    }

    private fun initStreamManager(adsManagerLoadedEvent: AdsManagerLoadedEvent, container: Container) {
        val adsRenderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings()
        // An empty UI element set tells the SDK to render none of its own ad UI elements over the
        // stream.
        adsRenderingSettings.setUiElements(setOf())
        val streamManager = adsManagerLoadedEvent.streamManager
        streamManager.init(adsRenderingSettings)
        this.streamManager = streamManager

        // Every ad event from this manager goes to dispatchAdEvent with the container captured
        // here.
        streamManager.addAdEventListener { dispatchAdEvent(it, container) }

        AppLogger.info("DAILoader", "DAI session id: ${adsManagerLoadedEvent.streamManager.streamId}")
    }

    /**
     * For example, custom data {a=1} with ppid "p7" gives cust_params=a=1 and ppid=p7. With no
     * custom data and a null or empty ppid, the request's ad tag parameters are left unset.
     */
    private fun applyAdTagParameters(request: StreamRequest, daiCustomData: Map<*, *>?, ppid: String?) {
        val adTagParams = mutableMapOf<String, String>()
        daiCustomData.encodeCustomData()?.let {
            adTagParams["cust_params"] = it
        }
        ppid?.let {
            if (it.isNotEmpty()) {
                adTagParams["ppid"] = it
            }
        }
        if (adTagParams.isNotEmpty()) {
            request.adTagParameters = adTagParams
        }
    }

    /**
     * A non-string option value yields null, so no ppid is sent.
     */
    private val Container.publisherProvidedId get() = options[PlayerOption.AD_PUBLISHER_PROVIDED_ID.value] as? String

    private fun registerAdsLoader(container: Container, adsLoader: AdsLoader) {
        container.options.setDaiAdsLoader(adsLoader)
        // If playback is null, the loader is still stored in the options but no event is
        // triggered.
        container.playback?.trigger(com.selvoro.video.player.base.InternalEvent.DID_LOAD_DAI_ADS_LOADER.value)
    }

    /**
     * Suspends until a callback resumes it: the stream player's URL callback returns the URL, or
     * the ad error listener makes this call throw the SDK error.
     */
    internal suspend fun requestLiveStream(assetKey: String, container: Container) = suspendCoroutine<String> {
        val andyVideoStreamPlayer = andyVideoStreamPlayerFactory.createLoader(container) { streamUrl ->
            it.resume(streamUrl)
        }
        val platformLayout = createPlayerLayout()
        val streamDisplayContainer = streamDisplayContainerFactory.createDisplayContainer(andyVideoStreamPlayer, platformLayout)
        val adsLoader = imaSdkFactory.createAdsLoader(context, imaSdkSettings, streamDisplayContainer)
        val request = imaSdkFactory.createLiveStreamRequest(assetKey, null)
        container.options.setDaiAndyVideoStreamPlayer(andyVideoStreamPlayer)
        container.options.setDaiAdDisplayContainer(platformLayout)
        applyAdTagParameters(request, container.daiCustomData, container.publisherProvidedId)
        val adErrorListener = AdErrorEvent.AdErrorListener { errorEvent -> it.resumeWithException(errorEvent.error) }
        val adsLoadedListener = AdsLoader.AdsLoadedListener {
            initStreamManager(it, container)
        }
        // The listeners are attached before requestStream, so a loaded or error callback cannot
        // arrive before they are in place.
        adsLoader.addAdErrorListener(adErrorListener)
        adsLoader.addAdsLoadedListener(adsLoadedListener)
        // These exact listener instances are kept so release can remove them from this loader.
        this.adsLoader = adsLoader
        this.adErrorListener = adErrorListener
        this.adsLoadedListener = adsLoadedListener
        adsLoader.requestStream(request)
        registerAdsLoader(container, adsLoader)
        this.streamDisplayContainer = streamDisplayContainer
    }

    /**
     * Destroys the stream manager, removes the listeners before releasing the loader, destroys the
     * display container and clears three option entries. Before any request, or on a repeat call,
     * every field is null, so only the option entries are cleared.
     */
    internal fun release(container: Container) {
        streamManager?.destroy()
        streamManager = null
        adsLoader?.let { loader ->
            adErrorListener?.let { loader.removeAdErrorListener(it) }
            adsLoadedListener?.let { loader.removeAdsLoadedListener(it) }
            loader.release()
        }
        adsLoader = null
        adErrorListener = null
        adsLoadedListener = null
        streamDisplayContainer?.destroy()
        streamDisplayContainer = null
        container.options.setDaiAndyVideoStreamPlayer(null)
        container.options.setDaiAdsLoader(null)
        container.options.setDaiAdDisplayContainer(null)
    }

    companion object
}
