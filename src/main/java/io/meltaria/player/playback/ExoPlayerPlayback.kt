package io.meltaria.player.playback

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import io.meltaria.player.base.ErrorInfo
import io.meltaria.player.base.ErrorInfoData
import io.meltaria.player.base.Event
import io.meltaria.player.base.EventData
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.InternalEventData
import io.meltaria.player.base.MeltariaOption
import io.meltaria.player.base.Options
import io.meltaria.player.components.AudioLanguage
import io.meltaria.player.components.LanguageInfo
import io.meltaria.player.components.LanguageRole
import io.meltaria.player.components.Playback
import io.meltaria.player.components.PlaybackEntry
import io.meltaria.player.components.SubtitleLanguage
import io.meltaria.player.periodicTimer.PeriodicTimeElapsedHandler
import io.meltaria.player.utils.withPayload

/**
 * Plays HLS, DASH and progressive sources with ExoPlayer, Widevine-protected ones when the options
 * carry MeltariaOption.DRM_LICENSE_URL. The player is built on the first play() and released on
 * stop() and destroy().
 */
open class ExoPlayerPlayback(
    source: String,
    mimeType: String? = null,
    options: Options = Options()
) : Playback(source, mimeType, options, name, supportsSource) {

    companion object {
        const val name = "exoplayerplayback"

        private const val DEFAULT_MIN_DVR_SIZE = 60
        private const val POSITION_UPDATE_INTERVAL_MS = 200L
        /**
         * How far behind the live position the playback may be while it still counts as live.
         */
        private const val LIVE_POSITION_TOLERANCE_MS = 10_000L

        /**
         * Error codes by the kind of failure: loading the source, rendering it, anything else.
         */
        private const val SOURCE_ERROR_CODE = 1018
        private const val RENDERER_ERROR_CODE = 1019
        private const val UNEXPECTED_ERROR_CODE = 1020

        /**
         * Any source with an address (a URL or a file); others, such as a video id, are left to
         * other playbacks.
         */
        val supportsSource: (String, String?) -> Boolean = { source, _ -> !Uri.parse(source).scheme.isNullOrEmpty() }

        /**
         * A MIME type goes to ExoPlayer only when it names a media or manifest type that ExoPlayer
         * knows; for others, such as that of a protected source, the type is inferred from the URL.
         */
        private fun isMediaType(mimeType: String) = MimeTypes.isVideo(mimeType) || MimeTypes.isAudio(mimeType) ||
            Util.inferContentTypeForUriAndMimeType(Uri.EMPTY, mimeType) != C.CONTENT_TYPE_OTHER

        val entry = PlaybackEntry(name, supportsSource) { source, mimeType, options ->
            ExoPlayerPlayback(source, mimeType, options)
        }
    }

    var player: ExoPlayer? = null
        private set

    open val bandwidthMeter: DefaultBandwidthMeter by lazy { DefaultBandwidthMeter.Builder(applicationContext).build() }

    open val handleAudioFocus: Boolean
        get() = options[MeltariaOption.HANDLE_AUDIO_FOCUS.value] as? Boolean ?: false

    /** In seconds: a live stream with a window at least this long offers DVR. */
    open val minDvrSize: Int
        get() = options[MeltariaOption.MIN_DVR_SIZE.value] as? Int ?: DEFAULT_MIN_DVR_SIZE

    override val view: View? by lazy { PlayerView(applicationContext).apply { useController = false } }

    private var currentState = State.NONE
    private var currentMediaType = MediaType.UNKNOWN
    private var readyTriggered = false
    private var dvrAvailable = false
    private var dvrInUse = false
    private var tracks = Tracks.EMPTY
    private var defaultTracksApplied = false
    private var foundAudios: Set<LanguageInfo> = emptySet()
    private var foundSubtitles: Set<String> = emptySet()
    private var lastAudio: LanguageInfo? = null
    private var lastSubtitle: String? = null

    private val positionTimer = PeriodicTimeElapsedHandler(POSITION_UPDATE_INTERVAL_MS) {
        triggerPositionUpdates()
        updateDvr()
    }

    internal val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) = updateState()

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) = updateState()

        override fun onPlayerError(error: PlaybackException) = handleError(error)

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            updateMediaType()
            updateDvr()
        }

        override fun onTracksChanged(tracks: Tracks) = updateTracks(tracks)
    }

    private val analyticsListener = object : AnalyticsListener {
        override fun onVideoInputFormatChanged(
            eventTime: AnalyticsListener.EventTime,
            format: Format,
            decoderReuseEvaluation: DecoderReuseEvaluation?
        ) {
            if (format.bitrate != Format.NO_VALUE) {
                trigger(Event.DID_UPDATE_BITRATE.value, Bundle().withPayload(EventData.BITRATE.value to format.bitrate.toLong()))
            }
        }
    }

    override val state: State
        get() = currentState

    override val mediaType: MediaType
        get() = currentMediaType

    override val canPlay: Boolean
        get() = currentState != State.PLAYING && currentState != State.ERROR

    override val canPause: Boolean
        get() = (currentState == State.PLAYING || currentState == State.STALLING) &&
                (currentMediaType != MediaType.LIVE || isDvrAvailable)

    override val canSeek: Boolean
        get() = (currentMediaType == MediaType.VOD && duration > 0) || isDvrAvailable

    override val duration: Double
        get() = player?.duration?.takeIf { it != C.TIME_UNSET }?.let { it / 1000.0 } ?: 0.0

    override val position: Double
        get() = player?.currentPosition?.let { it / 1000.0 } ?: 0.0

    override val currentDate: Long?
        get() = windowStartTimeMs()?.let { it / 1000 }

    override val currentTime: Double?
        get() = windowStartTimeMs()?.let { (it + (player?.currentPosition ?: 0)) / 1000.0 }

    override val positionRealTimeMs: Long
        get() = player?.takeUnless { it.currentTimeline.isEmpty }?.currentPosition ?: Long.MIN_VALUE

    override val periodRealTimeMs: Long
        get() = player?.takeUnless { it.currentTimeline.isEmpty }?.let {
            it.currentTimeline.getPeriod(it.currentPeriodIndex, Timeline.Period()).positionInWindowMs
        } ?: Long.MIN_VALUE

    override val isDvrAvailable: Boolean
        get() = currentMediaType == MediaType.LIVE && duration >= minDvrSize

    override val isDvrInUse: Boolean
        get() {
            val player = player ?: return false
            val window = currentWindow() ?: return false
            return isDvrAvailable && player.currentPosition < window.defaultPositionMs - LIVE_POSITION_TOLERANCE_MS
        }

    override val bitrate: Long?
        get() = player?.videoFormat?.bitrate?.takeIf { it != Format.NO_VALUE }?.toLong()

    override val avgBitrate: Long?
        get() = player?.videoFormat?.averageBitrate?.takeIf { it != Format.NO_VALUE }?.toLong()

    override val bandwidth: Long
        get() = bandwidthMeter.bitrateEstimate

    override val decodedFrames: Int?
        get() = player?.videoDecoderCounters?.run {
            ensureUpdated()
            renderedOutputBufferCount + skippedOutputBufferCount + droppedBufferCount
        }

    override val droppedFrames: Int?
        get() = player?.videoDecoderCounters?.run {
            ensureUpdated()
            droppedBufferCount
        }

    override val canCapBitrate: Boolean = true

    override var bitrateCap: Long? = null
        set(value) {
            field = value
            applyBitrateCap()
        }

    override val videoWidth: Int?
        get() = player?.videoSize?.width?.takeIf { it > 0 }

    override val videoHeight: Int?
        get() = player?.videoSize?.height?.takeIf { it > 0 }

    override val availableAudios: Set<LanguageInfo>
        get() = formats(C.TRACK_TYPE_AUDIO).map(::languageInfo).toSet()

    /**
     * The subtitle languages, after SubtitleLanguage.OFF, when the source has any.
     */
    override val availableSubtitles: Set<String>
        get() = formats(C.TRACK_TYPE_TEXT).mapNotNull { it.language }.toSet()
            .let { if (it.isEmpty()) it else setOf(SubtitleLanguage.OFF.value) + it }

    override var selectedAudio: LanguageInfo?
        get() = formats(C.TRACK_TYPE_AUDIO, selected = true).firstOrNull()?.let(::languageInfo)
        set(value) {
            value?.let { audio -> select(C.TRACK_TYPE_AUDIO) { languageInfo(it) == audio } }
        }

    override var selectedSubtitle: String?
        get() = formats(C.TRACK_TYPE_TEXT, selected = true).firstNotNullOfOrNull { it.language }
            ?: SubtitleLanguage.OFF.value
        set(value) {
            if (value == null || value == SubtitleLanguage.OFF.value) {
                updateParameters { setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true) }
            } else {
                select(C.TRACK_TYPE_TEXT) { it.language == value }
            }
        }

    override var volume: Float?
        get() = player?.volume
        set(value) {
            value?.let { player?.volume = it }
        }

    override fun play(): Boolean {
        if (currentState == State.PLAYING) return false
        trigger(Event.WILL_PLAY.value)
        val player = player ?: setUpPlayer()
        player.playWhenReady = true
        if (player.playbackState == Player.STATE_ENDED) player.seekToDefaultPosition()
        if (player.playbackState == Player.STATE_IDLE) player.prepare()
        return true
    }

    override fun pause(): Boolean {
        val player = player ?: return false
        if (!canPause) return false
        trigger(Event.WILL_PAUSE.value)
        player.playWhenReady = false
        return true
    }

    override fun stop(): Boolean {
        player ?: return false
        trigger(Event.WILL_STOP.value)
        releasePlayer()
        currentState = State.IDLE
        trigger(Event.DID_STOP.value)
        return true
    }

    override fun seek(seconds: Int): Boolean {
        val player = player ?: return false
        if (!canSeek) return false
        trigger(Event.WILL_SEEK.value)
        player.seekTo(seconds * 1000L)
        trigger(Event.DID_SEEK.value)
        updateDvr()
        return true
    }

    override fun seekToLivePosition() {
        player?.seekToDefaultPosition()
        updateDvr()
    }

    override fun onPlaybackOcclusionChanged(isOccluded: Boolean) {
        (view as? PlayerView)?.subtitleView?.visibility = if (isOccluded) View.INVISIBLE else View.VISIBLE
    }

    override fun destroy() {
        releasePlayer()
        super.destroy()
    }

    protected open fun addListeners() {
        player?.addListener(playerListener)
        player?.addAnalyticsListener(analyticsListener)
    }

    protected open fun removeListeners() {
        player?.removeListener(playerListener)
        player?.removeAnalyticsListener(analyticsListener)
    }

    private fun setUpPlayer(): ExoPlayer {
        val player = ExoPlayer.Builder(applicationContext)
            .setTrackSelector(DefaultTrackSelector(applicationContext))
            .setBandwidthMeter(bandwidthMeter)
            .setMediaSourceFactory(DefaultMediaSourceFactory(applicationContext))
            .setAudioAttributes(AudioAttributes.DEFAULT, handleAudioFocus)
            .build()
        this.player = player
        readyTriggered = false
        tracks = Tracks.EMPTY
        defaultTracksApplied = false
        foundAudios = emptySet()
        foundSubtitles = emptySet()
        lastAudio = null
        lastSubtitle = null
        (view as? PlayerView)?.player = player
        addListeners()
        applyBitrateCap()
        val startAtMs = (options[MeltariaOption.START_AT.value] as? Number)?.toLong()?.times(1000) ?: 0L
        if (startAtMs > 0) player.setMediaItem(mediaItem(), startAtMs) else player.setMediaItem(mediaItem())
        return player
    }

    private fun mediaItem(): MediaItem {
        val builder = MediaItem.Builder()
            .setUri(source)
            .setMimeType(mimeType?.takeIf(::isMediaType))
        (options[MeltariaOption.DRM_LICENSE_URL.value] as? String)?.let { licenseUrl ->
            builder.setDrmConfiguration(MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID).setLicenseUri(licenseUrl).build())
        }
        return builder.build()
    }

    private fun releasePlayer() {
        positionTimer.cancel()
        val player = player ?: return
        removeListeners()
        (view as? PlayerView)?.player = null
        player.release()
        this.player = null
    }

    private fun updateState() {
        val player = player ?: return
        if (player.playbackState == Player.STATE_READY && !readyTriggered) {
            readyTriggered = true
            trigger(Event.READY.value)
        }
        val newState = when {
            player.playbackState == Player.STATE_IDLE -> return
            player.playbackState == Player.STATE_ENDED -> State.IDLE
            !player.playWhenReady -> State.PAUSED
            player.playbackState == Player.STATE_BUFFERING -> State.STALLING
            else -> State.PLAYING
        }
        if (newState == currentState) return
        currentState = newState
        if (newState == State.PLAYING) positionTimer.start() else positionTimer.cancel()
        when (newState) {
            State.PLAYING -> trigger(Event.PLAYING.value)
            State.PAUSED -> trigger(Event.DID_PAUSE.value)
            State.STALLING -> trigger(Event.STALLING.value)
            else -> trigger(Event.DID_COMPLETE.value)
        }
    }

    private fun handleError(error: PlaybackException) {
        currentState = State.ERROR
        positionTimer.cancel()
        val code = when ((error as? ExoPlaybackException)?.type) {
            ExoPlaybackException.TYPE_SOURCE -> SOURCE_ERROR_CODE
            ExoPlaybackException.TYPE_RENDERER -> RENDERER_ERROR_CODE
            else -> UNEXPECTED_ERROR_CODE
        }
        val extras = Bundle().apply { putSerializable(ErrorInfoData.EXCEPTION.value, error) }
        val errorInfo = ErrorInfo(error.message ?: error.errorCodeName, code, extras)
        trigger(Event.ERROR.value, Bundle().apply { putParcelable(Event.ERROR.value, errorInfo) })
    }

    private fun updateMediaType() {
        val window = currentWindow()?.takeUnless { it.isPlaceholder } ?: return
        val newMediaType = if (window.isLive()) MediaType.LIVE else MediaType.VOD
        if (newMediaType == currentMediaType) return
        currentMediaType = newMediaType
        trigger(Event.DID_CHANGE_MEDIA_TYPE.value)
    }

    private fun updateDvr() {
        val available = isDvrAvailable
        if (available != dvrAvailable) {
            dvrAvailable = available
            trigger(Event.DID_CHANGE_DVR_AVAILABILITY.value, Bundle().withPayload("available" to available))
        }
        val inUse = isDvrInUse
        if (inUse != dvrInUse) {
            dvrInUse = inUse
            trigger(Event.DID_CHANGE_DVR_STATUS.value)
        }
    }

    /**
     * "time" is the position in seconds; "percentage" is the position, or the buffered position,
     * from 0 to 100 of the duration.
     */
    private fun triggerPositionUpdates() {
        val player = player ?: return
        val duration = duration
        val position = position
        val buffered = player.bufferedPosition / 1000.0
        trigger(Event.DID_UPDATE_POSITION.value, Bundle().withPayload(
            "time" to position,
            "percentage" to if (duration > 0) position * 100 / duration else 0.0
        ))
        trigger(Event.DID_UPDATE_BUFFER.value, Bundle().withPayload(
            "percentage" to if (duration > 0) buffered * 100 / duration else 0.0
        ))
    }

    private fun updateTracks(newTracks: Tracks) {
        tracks = newTracks
        val audios = availableAudios
        if (audios != foundAudios) {
            foundAudios = audios
            trigger(InternalEvent.DID_FIND_AUDIO.value, Bundle().apply {
                putSerializable(InternalEventData.FOUND_AUDIOS.value, ArrayList(audios))
            })
        }
        val subtitles = availableSubtitles
        if (subtitles != foundSubtitles) {
            foundSubtitles = subtitles
            trigger(InternalEvent.DID_FIND_SUBTITLE.value, Bundle().apply {
                putStringArrayList(InternalEventData.FOUND_SUBTITLES.value, ArrayList(subtitles))
            })
        }
        if (!defaultTracksApplied && !newTracks.isEmpty) {
            defaultTracksApplied = true
            (options[MeltariaOption.DEFAULT_AUDIO.value] as? LanguageInfo)?.let { selectedAudio = it }
            (options[MeltariaOption.DEFAULT_SUBTITLE.value] as? String)?.let { selectedSubtitle = it }
        }
        val audio = selectedAudio
        if (audio != lastAudio) {
            lastAudio = audio
            audio?.let { trigger(Event.DID_UPDATE_AUDIO.value, Bundle().apply { putSerializable(EventData.UPDATED_AUDIO.value, it) }) }
        }
        val subtitle = selectedSubtitle
        if (subtitle != lastSubtitle) {
            lastSubtitle = subtitle
            trigger(Event.DID_UPDATE_SUBTITLE.value, Bundle().apply { putString(EventData.UPDATED_SUBTITLE.value, subtitle) })
        }
    }

    private fun formats(trackType: Int, selected: Boolean = false): List<Format> =
        tracks.groups.filter { it.type == trackType }.flatMap { group ->
            (0 until group.length)
                .filter { if (selected) group.isTrackSelected(it) else group.isTrackSupported(it) }
                .map(group::getTrackFormat)
        }

    private fun languageInfo(format: Format) = LanguageInfo(
        format.language ?: AudioLanguage.ORIGINAL.value,
        if (format.roleFlags and C.ROLE_FLAG_DESCRIBES_VIDEO != 0) LanguageRole.AUDIO_DESCRIPTION.value else LanguageRole.DEFAULT.value
    )

    /**
     * Selects, in the first group of the type that has them, the supported tracks that match.
     */
    private fun select(trackType: Int, matches: (Format) -> Boolean) {
        tracks.groups.filter { it.type == trackType }.forEach { group ->
            val indices = (0 until group.length).filter { group.isTrackSupported(it) && matches(group.getTrackFormat(it)) }
            if (indices.isNotEmpty()) {
                updateParameters {
                    setTrackTypeDisabled(trackType, false)
                        .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, indices))
                }
                return
            }
        }
    }

    private fun applyBitrateCap() {
        updateParameters { setMaxVideoBitrate(bitrateCap?.coerceAtMost(Int.MAX_VALUE.toLong())?.toInt() ?: Int.MAX_VALUE) }
    }

    private fun updateParameters(change: TrackSelectionParameters.Builder.() -> TrackSelectionParameters.Builder) {
        player?.let { it.trackSelectionParameters = it.trackSelectionParameters.buildUpon().change().build() }
    }

    private fun currentWindow(): Timeline.Window? = player?.takeUnless { it.currentTimeline.isEmpty }?.let {
        it.currentTimeline.getWindow(it.currentMediaItemIndex, Timeline.Window())
    }

    private fun windowStartTimeMs(): Long? = currentWindow()?.windowStartTimeMs?.takeIf { it != C.TIME_UNSET }
}
