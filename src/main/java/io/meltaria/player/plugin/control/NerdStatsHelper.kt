/*
 * Builds a snapshot of playback diagnostics from an ExoPlayer-backed playback and hands it to the
 * callback as formatted strings, refreshing about once per second while started. start registers
 * this object as a player listener and emits a first snapshot. Each snapshot reschedules itself on
 * the handler, and changes to state, play-when-ready or position trigger an immediate refresh.
 * stop unregisters and cancels the pending post, and the started flag makes repeated start or stop
 * calls no-ops.
 */
package io.meltaria.player.plugin.control

import android.net.Uri
import android.os.Build
import android.os.Handler
import com.selvoro.video.player.internal.DefaultDependencyGraph
import com.selvoro.video.player.internal.UrlConfig
import com.selvoro.video.player.internal.VideoInfo
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.Util
import io.meltaria.player.playback.ExoPlayerPlayback
import java.util.Locale

/**
 * Nerd stats helper.
 */
internal class NerdStatsHelper(
    val videoInfo: VideoInfo?,
    val playback: ExoPlayerPlayback,
    val updateAndPost: (NerdStats) -> Unit,
    private val platformInfo: UrlConfig = DefaultDependencyGraph.dependencies.getValue(UrlConfig::class).invoke() as UrlConfig,
) : Player.Listener, Runnable {

    private val player = playback.player
    private val playerView = playback.view as PlayerView?
    private val handler = Handler()
    private var started = false

    private val audioString: String
        get() {
            val audioFormat = player?.audioFormat
            val audioDecoder = player?.audioDecoderCounters
            val selectedAudio = playback.selectedAudio
            // Audio details are shown only when both the format and the decoder counters exist;
            // otherwise the text is empty.
            return if (audioFormat != null && audioDecoder != null) {
                "lang:${selectedAudio?.language} | role:${selectedAudio?.role} | hz:${audioFormat.sampleRate} | ${audioFormat.codecs} | ch:${audioFormat.channelCount} |id:${audioFormat.id}"
            } else {
                ""
            }
        }

    private val bitrateCapString: String?
        get() {
            // A null cap stays null and prints as "null" inside the bitrate line.
            return playback.bitrateCap?.let { "${it / 1000}Kbps" }
        }

    private val defaultPosition: Double
        get() {
            player?.let {
                val timeline = it.currentTimeline
                // With no player or an empty timeline the result is 0.0. Otherwise a window
                // default of 90500 ms gives 90.5, which the snapshot truncates to 90s.
                return if (timeline.isEmpty) {
                    0.0
                } else {
                    val window = timeline.getWindow(it.currentMediaItemIndex, Timeline.Window())
                    window.defaultPositionMs.toDouble() / ONE_SECOND_IN_MILLIS
                }
            }
            return 0.0
        }

    private val streamType: String
        get() {
            // The type is guessed from the file extension of the source URL's last path segment,
            // so a path ending in .m3u8 reads HLS. A URL with no path segment is checked as an
            // empty name.
            return when (Util.inferContentType(Uri.parse(playback.source).lastPathSegment ?: "")) {
                C.TYPE_DASH -> "DASH"
                C.TYPE_SS -> "SS"
                C.TYPE_HLS -> "HLS"
                C.TYPE_OTHER -> "OTHER"
                else -> "null"
            }
        }

    private val subtitleString: String
        get() {
            return "lang:${playback.selectedSubtitle}"
        }

    private val videoString: String
        get() {
            return player?.let {
                val videoFormat = it.videoFormat
                val videoDecoder = it.videoDecoderCounters
                // Format bitrate uses integer division, so 3000000 shows as 3000Kbps, and an
                // unknown bitrate of -1 shows as 0Kbps.
                if (videoFormat != null && videoDecoder != null) {
                    "${videoFormat.width}x${videoFormat.height}@${videoFormat.frameRate} | id:${videoFormat.id} | ${videoFormat.codecs} | ${videoFormat.bitrate / 1000}Kbps "
                } else {
                    ""
                }
            } ?: ""
        }

    private fun updateAndPost() {
        updateAndPost.invoke(
            NerdStats(
                videoId = "${videoInfo?.videoId} | dai:${videoInfo?.resource?.isDai} | stream type: $streamType",
                androidVersion = Build.VERSION.RELEASE,
                playerType = platformInfo.thumbUrl,
                viewPort = "${playerView?.width}x${playerView?.height}",
                videoMimeType = player?.videoFormat?.sampleMimeType,
                video = videoString,
                audioMimeType = player?.audioFormat?.sampleMimeType,
                audio = audioString,
                subtitle = subtitleString,
                bitrate = "${playback.bandwidth / 1000}Kbps | cap:$bitrateCapString",
                type = playback.mediaType.name.lowercase(Locale.ROOT),
                duration = "${playback.duration.toInt()}s",
                position = "${playback.position.toInt()}s | defaultPosition:${defaultPosition.toInt()}s",
                buffer = "${player?.totalBufferedDuration?.div(1000)}s",
                playbackState = playback.state.name.lowercase(Locale.ROOT),
            )
        )

        // Removing first keeps a single pending refresh, so event-driven updates reset the timer
        // instead of starting extra repeating chains.
        handler.removeCallbacks(this)
        handler.postDelayed(this, REFRESH_INTERVAL_MS.toLong())
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        updateAndPost()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        updateAndPost()
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        updateAndPost()
    }

    /**
     * Each handler tick builds a snapshot, and that call posts the next tick, forming the loop
     * that runs until stop.
     */
    override fun run() {
        updateAndPost()
    }

    fun start() {
        if (started) {
            return
        }
        started = true

        player?.addListener(this)
        updateAndPost()
    }

    fun stop() {
        if (!started) {
            return
        }
        started = false

        player?.removeListener(this)
        // This cancels the queued tick, which would otherwise keep posting snapshots after the
        // listener is removed.
        handler.removeCallbacks(this)
    }

    companion object {
        private const val REFRESH_INTERVAL_MS = 1000
        private const val ONE_SECOND_IN_MILLIS = 1000
    }
}
