/*
 * Extends the ExoPlayer-based playback with option-driven defaults and track logging, and
 * registers itself through a PlaybackEntry so the factory builds this subclass. Audio-focus
 * handling and the minimum DVR size are read from the options on every access, falling back to
 * true and 140. Attaching listeners adds a TracksLogger to the player and fires a setup event,
 * while removal fires the release event before anything is detached. On each track change,
 * TracksLogger writes every track group to the debug log, then only the tracks that are selected.
 */
package com.selvoro.video.player.playback

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.selvoro.video.player.base.InternalEvent
import io.meltaria.player.base.MeltariaOption
import io.meltaria.player.base.Options
import io.meltaria.player.components.PlaybackEntry
import io.meltaria.player.log.Logger
import io.meltaria.player.playback.ExoPlayerPlayback

class AndyExoplayerPlayback(
    source: String,
    mimeType: String? = null,
    options: Options = Options()
) : ExoPlayerPlayback(source, mimeType, options) {

    companion object {
        /**
         * Reuses the parent's source check, so this entry accepts exactly the sources the parent
         * accepts and differs only in the instance the factory creates.
         */
        val entry = PlaybackEntry(
            "exoplayerplayback",
            ExoPlayerPlayback.supportsSource,
            { source, mimeType, options ->
                AndyExoplayerPlayback(source, mimeType, options)
            })

        val tag = "AndyExoplayerPlayback"
        private const val DEFAULT_MIN_DVR_SIZE = 140
    }

    private val tracksLoggerListener = TracksLogger()

    /**
     * Exposes the parent's player inside the module and is null whenever the parent holds no
     * player.
     */
    internal val andyPlayer: ExoPlayer?
        get() = player
    override val bandwidthMeter: DefaultBandwidthMeter
        get() = super.bandwidthMeter

    /**
     * A missing or non-Boolean option value yields true, so audio focus is handled unless the
     * option is explicitly false.
     */
    override val handleAudioFocus: Boolean
        get() = options.options[MeltariaOption.HANDLE_AUDIO_FOCUS.value] as? Boolean ?: true

    /**
     * Any value that is not an Int, such as a Long or a numeric string, falls back to 140.
     */
    override val minDvrSize: Int
        get() = options.get(MeltariaOption.MIN_DVR_SIZE.value) as? Int ?: DEFAULT_MIN_DVR_SIZE

    override fun addListeners() {
        super.addListeners()
        player?.addListener(tracksLoggerListener)
        // Fired only after both the parent's listeners and the track logger are attached, so
        // handlers see a fully wired player.
        trigger(InternalEvent.DID_SETUP_PLAYER.value)
    }

    override fun removeListeners() {
        // Fired before the parent detaches its listeners, so handlers can still reach the player
        // while it is wired.
        trigger(InternalEvent.WILL_RELEASE_PLAYER.value)
        super.removeListeners()
        player?.removeListener(tracksLoggerListener)
    }

    class TracksLogger : Player.Listener {

        private fun logTrackGroups(trackGroups: TrackGroupArray?) {
            if (trackGroups == null) {
                return
            }

            Logger.debug(tag, "All tracks")
            for (groupIndex in 0 until trackGroups.length) {
                val group = trackGroups[groupIndex]
                // Skipped groups leave gaps in the logged indices; later groups keep their
                // original position, e.g. [2][0] after an empty group 1.
                if (group == null || group.length <= 0) {
                    continue
                }
                for (trackIndex in 0 until group.length) {
                    val format = group.getFormat(trackIndex)
                    Logger.debug(tag, "[$groupIndex][$trackIndex] ${Format.toLogString(format)}")
                }
            }
        }

        private fun logTrackSelections(tracks: Tracks) {
            Logger.debug(tag, "Available tracks")
            for ((groupIndex, group) in tracks.groups.withIndex()) {
                // Only the selected tracks of each group are listed.
                for (trackIndex in 0 until group.length) {
                    if (!group.isTrackSelected(trackIndex)) {
                        continue
                    }
                    val format = group.getTrackFormat(trackIndex)
                    Logger.debug(tag, "[$groupIndex][$trackIndex] ${Format.toLogString(format)}")
                }
            }
        }

        override fun onTracksChanged(tracks: Tracks) {
            // The map keeps the order of tracks.groups, so index i in this array matches index i
            // in logTrackSelections.
            val trackGroups = TrackGroupArray(*tracks.groups.map { it.mediaTrackGroup }.toTypedArray())
            // Logs the group and selected-group counts first, then each format as [group][track].
            Logger.debug(tag, "onTracksChanged: ${trackGroups.length}/${tracks.groups.count { it.isSelected }}")
            logTrackGroups(trackGroups)
            logTrackSelections(tracks)
        }
    }
}
