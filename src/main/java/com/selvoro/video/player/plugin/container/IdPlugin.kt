/*
 * Container plugin that turns the numeric media id in the playback source into a playable URL by
 * calling the video service, then loads that URL into the container. When a playback is attached,
 * bindPlayback subscribes to its events. WILL_PLAY schedules playMetadata. If a URL is already
 * held, playMetadata loads it through changeSource; otherwise it goes through loadId to
 * makeRequests. makeRequests runs on an IO coroutine kept in job, which WILL_LOAD_SOURCE and
 * DID_STOP cancel. A successful response optionally gets a DAI query suffix, is written into
 * container options and the video field, and is announced with AUTHORIZED, metrics and
 * DID_LOAD_RESOURCE events. video and isMetadataLoaded are the shared state: reset clears video
 * after a load, on error and on stop, so the next play fetches again.
 */
package com.selvoro.video.player.plugin.container

import android.os.Bundle
import android.os.Handler

import androidx.core.os.bundleOf

import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.base.ErrorCode
import com.selvoro.video.player.base.InternalOption
import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.base.PlayerMimeType
import com.selvoro.video.player.base.InternalEvent as PlayerInternalEvent
import com.selvoro.video.player.device.DeviceData
import com.selvoro.video.player.internal.AdTagUrlBuilder
import com.selvoro.video.player.internal.ApiClient
import com.selvoro.video.player.internal.ApiClient.SessionOutcome
import com.selvoro.video.player.internal.AppLogger
import com.selvoro.video.player.internal.BadRequestErrorHandler
import com.selvoro.video.player.internal.CdnProvider
import com.selvoro.video.player.internal.ConflictErrorHandler
import com.selvoro.video.player.internal.CoroutineDispatchers
import com.selvoro.video.player.internal.DaiAdsLoader
import com.selvoro.video.player.internal.DefaultDependencyGraph
import com.selvoro.video.player.internal.DeviceNotRegisteredErrorHandler
import com.selvoro.video.player.internal.DrmType
import com.selvoro.video.player.internal.GeoFencingErrorHandler
import com.selvoro.video.player.internal.GoneErrorHandler
import com.selvoro.video.player.internal.IgnoredErrorHandler
import com.selvoro.video.player.internal.InternalServerErrorHandler
import com.selvoro.video.player.internal.IoCoroutineScope
import com.selvoro.video.player.internal.LastSessionIdStore
import com.selvoro.video.player.internal.Location
import com.selvoro.video.player.internal.LoginRequiredErrorHandler
import com.selvoro.video.player.internal.NoConnectionErrorHandler
import com.selvoro.video.player.internal.PaymentRequiredErrorHandler
import com.selvoro.video.player.internal.PlayerPlatform
import com.selvoro.video.player.internal.QualityLevel
import com.selvoro.video.player.internal.Resource
import com.selvoro.video.player.internal.RestrictedStreamError
import com.selvoro.video.player.internal.SessionMetadata
import com.selvoro.video.player.internal.TimeOutErrorHandler
import com.selvoro.video.player.internal.TooManyRequestsErrorHandler
import com.selvoro.video.player.internal.UnauthorizedErrorHandler
import com.selvoro.video.player.internal.UrlConfig
import com.selvoro.video.player.internal.VideoInfo
import com.selvoro.video.player.internal.VideoNotFoundErrorHandler
import com.selvoro.video.player.internal.buildThumbnailUrl
import com.selvoro.video.player.internal.metricsSession
import com.selvoro.video.player.internal.toPlayerType
import com.selvoro.video.player.internal.toQuality
import com.selvoro.video.player.internal.toVideoMetadata
import com.selvoro.video.player.internal.toVideoSession
import com.selvoro.video.player.playback.IdPlayback

import io.meltaria.player.base.MeltariaOption
import io.meltaria.player.base.ErrorInfo
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Container
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.container.ContainerPlugin

import kotlin.coroutines.cancellation.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Each collaborator defaults to the instance made by the factory registered for its class in
 * DefaultDependencyGraph, and callers may pass their own. getValue throws if no factory is
 * registered for that class.
 */
internal class IdPlugin(
    container: Container,
    private val platformInfo: UrlConfig =
        DefaultDependencyGraph.dependencies.getValue(UrlConfig::class)() as UrlConfig,
    private val dispatcherProvider: CoroutineDispatchers =
        DefaultDependencyGraph.dependencies.getValue(CoroutineDispatchers::class)() as CoroutineDispatchers,
    private val daiLoader: DaiAdsLoader =
        DefaultDependencyGraph.dependencies.getValue(DaiAdsLoader::class)() as DaiAdsLoader,
    private val videoService: ApiClient =
        DefaultDependencyGraph.dependencies.getValue(ApiClient::class)() as ApiClient,
    private val sessionStorage: LastSessionIdStore =
        DefaultDependencyGraph.dependencies.getValue(LastSessionIdStore::class)() as LastSessionIdStore,
    private val adTagUrlBuilder: AdTagUrlBuilder =
        DefaultDependencyGraph.dependencies.getValue(AdTagUrlBuilder::class)() as AdTagUrlBuilder
) : ContainerPlugin(container, name = name) {
    companion object {
        /**
         * updateOptions replaces every occurrence of DEVICE_ID_KEY in the service's DRM license
         * URL with DEVICE_ID.
         */
        private const val DEVICE_ID = "YOUR_DEVICE_ID"
        private const val DEVICE_ID_KEY = "{{deviceId}}"

        /**
         * Used both as the plugin name given to ContainerPlugin and as the log tag.
         */
        const val name = "idPlugin"

        /**
         * Registers the plugin under name, with IdPluginFactory building one instance per
         * container.
         */
        val entry = PluginEntry.Container(name, IdPluginFactory)
    }

    /**
     * Listener ids for the current playback. bindPlayback stops and clears them before subscribing
     * to a new playback, so handlers from an earlier playback stop firing.
     */
    private val playbackEventIds = arrayListOf<String>()
    /**
     * Last resolved session. A non-null resource URL lets playMetadata load directly instead of
     * requesting again.
     */
    private var video: VideoInfo? = null
    /**
     * Set once DID_LOAD_RESOURCE has been sent for video, so loadId can resend it for the same id
     * without a new request.
     */
    private var isMetadataLoaded: Boolean = false
    /**
     * Only the most recently launched request is kept here, and that is the one cancelAllTasks
     * cancels.
     */
    private var job: Job? = null

    init {
        reset()
        // Container listeners are registered once, at construction. Playback listeners are
        // attached later, each time DID_CHANGE_PLAYBACK fires.
        bindEvents()
    }

    private fun changeSource() {
        val playback = container?.playback

        // A playing IdPlayback is destroyed before the new URL is loaded. An IdPlayback in any
        // other state stops the load here. Any other playback, or none, falls through to loading.
        when {
            playback is IdPlayback && playback.state == Playback.State.PLAYING -> playback.destroy()
            playback is IdPlayback -> {
                AppLogger.info(name, "Playback paused")
                return
            }
        }

        val url = video?.resource?.url

        // A missing or empty URL is reported as VIDEO_NOT_FOUND, which also resets video.
        if (url.isNullOrEmpty()) {
            handlePlaybackError(ErrorCode.VIDEO_NOT_FOUND, null)
        } else {
            // The DRM mime type is passed only when isDrm is true, and null otherwise.
            val mimeType = if (video?.isDrm == true) PlayerMimeType.DRM.value else null

            AppLogger.info(name, "Loading: $url $mimeType")
            container.load(url, mimeType)
            // Clearing video after loading means the next playMetadata requests the session again
            // instead of reloading this URL.
            reset()
        }
    }

    private fun bindEvents() {
        container?.let { container ->
            listenTo(container, InternalEvent.WILL_LOAD_SOURCE.value) { cancelAllTasks() }
            listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value) { bindPlayback() }
        }
    }

    private fun cancelAllTasks() {
        job?.cancel()
    }

    private fun bindPlayback() {
        container?.let { container ->
            container.playback?.let { playback ->
                playbackEventIds.apply {
                    // Drops the previous playback's subscriptions before any new ones are added.
                    forEach { stopListening(it) }
                    clear()
                }

                // Poster, stop and play handling apply only to IdPlayback. Resource renewal below
                // is bound for every playback type.
                if (playback is IdPlayback) {
                    updatePoster()

                    playbackEventIds += listenTo(playback, Event.DID_STOP.value) {
                        stopMetadata()
                        cancelAllTasks()
                    }

                    playbackEventIds += listenTo(playback, Event.WILL_PLAY.value) {
                        // Posting with a 1 ms delay to the current thread's Handler runs
                        // playMetadata after the WILL_PLAY dispatch has returned.
                        Handler().postDelayed({ playMetadata() }, 1)
                    }
                }

                // Re-requests the session with updateToken = true, so only DID_RENEW_RESOURCE is
                // sent. A source that is not an integer makes toInt throw.
                playbackEventIds += listenTo(playback, InternalEvent.WILL_RENEW_RESOURCE.value) {
                    playback.options.source?.let { id ->
                        makeRequests(id.toInt(), true)
                    }
                }
            }
        }
    }

    private fun playMetadata() {
        AppLogger.info(name, "playMetadata")

        // With a resolved URL the source is loaded now. Otherwise the playback's source id is
        // resolved first.
        if (video?.resource?.url != null) {
            changeSource()
        } else {
            container.playback?.let { playback ->
                loadId(playback.source)
            }
        }
    }

    private fun resetDai() {
        daiLoader.release(container)
    }

    /**
     * Returns null unless the resource is DAI. Otherwise it requests the live stream and keeps the
     * text after the first '?', for example "x?a=1" gives "a=1". A stream URL without '?' throws,
     * and makeRequests reports that through handleDaiError.
     */
    private suspend fun loadDaiSuffixUrl(localResource: Resource?): String? {
        if (localResource?.isDai != true) {
            return null
        }

        val assetKey = localResource.daiAssetKey.orEmpty()
        return daiLoader.requestLiveStream(assetKey, container).split("?")[1]
    }

    private fun handleDaiResponse(
        localVideo: VideoInfo,
        daiSuffix: String?
    ) {
        // No suffix (non-DAI resource or DAI failure) leaves every URL unchanged.
        daiSuffix ?: return
        val suffixUrlWithMark = "?$daiSuffix"

        // Example: suffix "a=1" turns URL "u" into "u?a=1". The same text is appended to each
        // matching fallback below.
        localVideo.resource?.url = localVideo.resource?.url?.let { it + suffixUrlWithMark }

        val resources = localVideo.resources

        val glbResources: MutableList<Resource> = mutableListOf()
        for (resource in resources) {
            // Only DAI resources whose cdn equals CdnProvider.GLOBO.cdnName get the suffix; other
            // fallbacks keep their URLs.
            if (resource.cdn == CdnProvider.GLOBO.cdnName && resource.isDai) {
                glbResources.add(resource)
            }
        }

        for (resource in glbResources) {
            resource.url = resource.url?.let { it + suffixUrlWithMark }
        }
    }

    private fun handleDaiError(
        localResource: Resource?,
        exception: Throwable
    ) {
        // The failure is flagged on the resource and sent as NON_FATAL_ERROR. Because daiSuffixUrl
        // stays null, loading continues with the plain URL.
        localResource?.isDaiError = true
        val errorMessage = exception.message ?: ErrorCode.messageFor(ErrorCode.DAI_ERROR)

        val bundle = Bundle()
        bundle.putParcelable(Event.ERROR.value, ErrorInfo(errorMessage, ErrorCode.DAI_ERROR))

        container.playback?.trigger(PlayerInternalEvent.NON_FATAL_ERROR.value, bundle)
    }

    private fun loadId(id: String?) {
        // A null or non-numeric id is reported as VIDEO_NOT_FOUND without any request.
        val mediaId = id?.toIntOrNull() ?: run {
            handlePlaybackError(ErrorCode.VIDEO_NOT_FOUND, null)
            return
        }

        video?.let {
            // Same id as the held video: no new request. The loaded event is resent only if it was
            // already sent once.
            if (mediaId == it.videoId) {
                if (isMetadataLoaded) {
                    triggerMetadataLoaded()
                }

                return
            }
        }

        container.playback?.trigger(PlayerInternalEvent.WILL_LOAD_MEDIA_METADATA.value)

        // Cleared so loadId will not resend stale metadata for this id before the new response
        // arrives.
        isMetadataLoaded = false
        AppLogger.info(name, "Load video. Id = $id")
        makeRequests(mediaId)
    }

    private fun reset() {
        // Only video is cleared. Since loadId compares against video, the same id is fetched again
        // after a reset.
        video = null
    }

    internal fun makeRequests(mediaId: Int, updateToken: Boolean = false) {
        // Every call reads its parameters afresh from container options through the getters below.
        job = IoCoroutineScope.launch(dispatcherProvider.ioDispatcher()) {
            var daiSuffixUrl: String? = null
            val result = try {
                videoService.fetchVideo(
                    mediaId = mediaId.toLong(),
                    platformId = playerType,
                    platformVersion = "33.3.0",
                    drmScheme = DrmType.WIDEVINE,
                    sessionId = videoSessionId,
                    deviceId = DeviceData.instanceId,
                    serviceId = quality,
                    showVrContent = allowRestrictedContent,
                    location = location,
                    authorizationToken = token,
                    tokenHealthCheck = sessionStorage.lastSessionId
                )
            } catch (ce: CancellationException) {
                // Cancellation ends the request silently, with no error event.
                return@launch
            } catch (e: Exception) {
                // Any other thrown exception becomes UNEXPECTED_LOAD_ERROR, carrying the
                // exception's message.
                handleVideoServiceError(e)
                return@launch
            }

            when (result) {
                is SessionOutcome.SessionLoaded -> {
                    val loaded = result.session.toVideoSession()

                    try {
                        resetDai()
                        daiSuffixUrl = loadDaiSuffixUrl(loaded.resource)
                    } catch (exception: Exception) {
                        // catch (Exception) also catches CancellationException, so a cancelled DAI
                        // request is checked here and ends without reporting a DAI error.
                        if (exception is CancellationException) {
                            return@launch
                        }
                        handleDaiError(loaded.resource, exception)
                    }

                    handleDaiResponse(loaded, daiSuffixUrl)

                    // Renewal only hands the new resource to the playback. Options, video and the
                    // stored session id are left as they are.
                    if (updateToken) {
                        renewRequest(loaded)
                    } else {
                        updateOptions(loaded)
                        updateMetaDataInfo(loaded)
                        updateLastSessionId(loaded.resource)
                        triggerAuthorizedEvent()
                        triggerVideoServiceMetrics(result.metrics)
                        // Sent last because triggerMetadataLoaded bundles the video field set by
                        // updateMetaDataInfo, and listeners can then read the updated options.
                        triggerMetadataLoaded()
                    }
                }

                is SessionOutcome.SessionError -> handleVideoServiceError(result)
            }
        }
    }

    private fun updateMetaDataInfo(localVideo: VideoInfo) {
        video = localVideo
    }

    private fun updateLastSessionId(resource: Resource?) {
        // Stored value is sent as tokenHealthCheck on the next fetchVideo. A null resource clears
        // it.
        sessionStorage.lastSessionId = resource?.token
    }

    private fun updateOptions(localVideo: VideoInfo) {
        container.options[InternalOption.FALLBACK_RESOURCES.value] = localVideo.resources
        container.options[InternalOption.VIDEO_LANGUAGES.value] = localVideo.languages
        // A null content type is stored as an empty string.
        container.options[InternalOption.MEDIA_TYPE.value] = localVideo.contentType ?: ""

        localVideo.drmLicenseUrl?.let { drmUrl ->
            if (container.options[MeltariaOption.DRM_LICENSE_URL.value] == null) {
                container.options[MeltariaOption.DRM_LICENSE_URL.value] = drmUrl.replace(DEVICE_ID_KEY, DEVICE_ID)
            }
        }


        // AD_TAG_URL is written only when the builder returns a URL; otherwise any earlier value
        // stays.
        adTagUrlBuilder.buildAdTagUrl(localVideo, container.options)?.let { url ->
            container.options[InternalOption.AD_TAG_URL.value] = url
        }
    }

    private fun updatePoster() {
        if (container.playback is IdPlayback) {
            try {
                // Source "123" requests the thumbnail for 123. A null source uses 0. A non-numeric
                // source is logged and no poster event is sent.
                val mediaId = container.options.source?.toInt() ?: 0
                val url = buildThumbnailUrl(mediaId)

                val data = Bundle()
                data.putString("url", url)

                AppLogger.info(name, "updatePoster: $url")
                container.trigger(Event.REQUEST_POSTER_UPDATE.value, data)
            } catch (e: NumberFormatException) {
                AppLogger.error(message = "Invalid id for poster: ${container.options.source}")
            }
        }
    }

    private fun stopMetadata() {
        AppLogger.info(name, "stopMetadata")
        reset()
    }

    private fun triggerAuthorizedEvent() {
        container.trigger(PlayerEvent.AUTHORIZED.value)
    }

    private fun triggerVideoServiceMetrics(metrics: SessionMetadata) {
        val bundle = bundleOf(
            "attempts" to
                metrics.attempts.toTypedArray(),
            "fallbackUsed" to
                metrics.fallbackUsed
        )

        // Sent on the playback, so nothing is emitted when no playback is attached.
        container.playback?.trigger(PlayerInternalEvent.DID_LOAD_RESOURCE_METRICS.value, bundle)
    }

    private fun handleVideoServiceError(result: SessionOutcome.SessionError) {
        // Metadata that came with an error is still published as DID_LOAD_MEDIA_METADATA before
        // the error itself.
        result.metadata?.let { metadata ->
            val sessionInfo = metadata.toVideoMetadata()
            val metadataInfo = bundleOf("videoInfo" to sessionInfo)
            container.playback?.trigger(PlayerInternalEvent.DID_LOAD_MEDIA_METADATA.value, metadataInfo)
        }

        // This error type is neither reported as a player error nor as metrics
        if (result.error is IgnoredErrorHandler) {
            return
        }

        // Maps the service error to a player error code
        val errorCode = when (result.error) {
            is DeviceNotRegisteredErrorHandler -> 1011
            is NoConnectionErrorHandler -> 1002
            is PaymentRequiredErrorHandler -> 1001
            is InternalServerErrorHandler -> 1003
            is GeoFencingErrorHandler -> 1006
            is TimeOutErrorHandler -> 1005
            is RestrictedStreamError -> 1007
            is ConflictErrorHandler -> 1010
            is TooManyRequestsErrorHandler -> 1009
            is LoginRequiredErrorHandler, is UnauthorizedErrorHandler -> 1000
            is VideoNotFoundErrorHandler -> 1004
            is BadRequestErrorHandler -> 1015
            is GoneErrorHandler -> 1017
            else -> 1016
        }

        // Metrics go out before the error event, and both go to the playback.
        triggerVideoServiceMetrics(result.metrics)
        handlePlaybackError(errorCode, null)
    }

    private fun handleVideoServiceError(result: Throwable) {
        // Used for exceptions thrown by fetchVideo, as opposed to errors the service returns as
        // SessionError.
        handlePlaybackError(ErrorCode.UNEXPECTED_LOAD_ERROR, result)
    }

    private fun handlePlaybackError(playerErrorCode: Int, exception: Throwable?) {
        // The exception's message wins. Otherwise the standard message for the code is used.
        val message = exception?.message ?: ErrorCode.messageFor(playerErrorCode)

        val bundle = Bundle()
        bundle.putParcelable(Event.ERROR.value, ErrorInfo(message, playerErrorCode))
        container.playback?.trigger(Event.ERROR.value, bundle)

        // Resetting after an error makes the next play request the session again.
        reset()
    }

    private fun renewRequest(localVideo: VideoInfo) {
        // A null resource sends no renewal event.
        localVideo.resource?.also { resource ->
            container.playback?.trigger(
                InternalEvent.DID_RENEW_RESOURCE.value,
                bundleOf(
                    InternalOption.RESOURCE_RENEWED.value to resource,
                    InternalOption.FALLBACK_RESOURCES.value to localVideo.resources
                )
            )
        }
    }

    private fun triggerMetadataLoaded() {
        // Set before triggering, so a loadId call for the same id from a listener takes the resend
        // path.
        isMetadataLoaded = true

        val metadata = bundleOf("videoInfo" to video)
        container.playback?.trigger(PlayerInternalEvent.DID_LOAD_RESOURCE.value, metadata)
    }

    private val location: Location?
        get() {
            // Both values must be stored as Double. An Int or a missing value for either one gives
            // no location.
            val latitude = container.options[PlayerOption.LATITUDE.value] as? Double
            val longitude = container.options[PlayerOption.LONGITUDE.value] as? Double

            return if (latitude != null && longitude != null) {
                Location(latitude, longitude)
            } else {
                null
            }
        }

    private val token: String?
        get() = container.options[PlayerOption.TOKEN.value] as? String

    private val quality: QualityLevel
        get() = container.options[PlayerOption.VIDEO_QUALITY.value].toString()
            .toQuality()

    private val allowRestrictedContent: Boolean
        get() = container.options[PlayerOption.ALLOW_RESTRICTED_CONTENT.value] as? Boolean ?: false

    private val playerType: PlayerPlatform
        get() = platformInfo.thumbUrl.toPlayerType()

    private val videoSessionId: String
        get() = container.sharedData.metricsSession?.sessionId ?: ""

    override fun destroy() {
        super.destroy()
        // Releases the DAI loader after the base teardown, the same release makeRequests performs
        // before each DAI request.
        daiLoader.release(container)
    }
}
