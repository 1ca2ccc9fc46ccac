/*
 * A core plugin that logs player events and shows a stats panel on top of the ExoPlayer view.
 * Whenever the core reports a new active playback or container, the listener ids from the previous
 * object are stopped and new listeners are bound. Once a playback finishes player setup, the
 * inflated panel is moved into its PlayerView. A NerdStatsHelper is then started with the latest
 * VideoInfo, and it hands NerdStats values to updateAndPost, which copies each field into a
 * TextView. The helper is stopped when the player is released, when it is replaced, and when the
 * plugin is destroyed.
 */
package io.meltaria.player.plugin.control

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.selvoro.video.player.R
import com.selvoro.video.player.internal.VideoInfo
import com.selvoro.video.player.internal.removeFromParent
import com.google.android.exoplayer2.ui.PlayerView
import io.meltaria.player.base.EventInterface
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Core
import io.meltaria.player.playback.ExoPlayerPlayback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.core.CorePlugin

open class NerdStatsPlugin(core: Core) : CorePlugin(core, name = name) {

    companion object {
        const val name = "NerdStatsPlugin"
        /**
         * The constructor reference serves as the factory, so the registry builds the plugin
         * directly from a Core.
         */
        val entry = PluginEntry.Core(name = name, factory = ::NerdStatsPlugin)
    }

    /**
     * The panel is inflated with no parent, and lazily. It first happens when setupNerdStats
     * attaches it or updateAndPost touches a field.
     */
    private val view: ViewGroup by lazy {
        LayoutInflater.from(applicationContext)
            .inflate(R.layout.nerd_stats_plugin, null) as ViewGroup
    }

    /**
     * Each lookup is lazy and goes through the lazy panel, so the first text update forces
     * inflation.
     */
    private val videoId: TextView by lazy { view.findViewById<TextView>(R.id.video_id_value_view) }
    private val android: TextView by lazy { view.findViewById<TextView>(R.id.android_value_view) }
    private val playerType: TextView by lazy { view.findViewById<TextView>(R.id.player_type_value_view) }
    private val viewPort: TextView by lazy { view.findViewById<TextView>(R.id.viewport_value_view) }

    private val videoTitle: TextView by lazy { view.findViewById<TextView>(R.id.video_title_view) }
    private val video: TextView by lazy { view.findViewById<TextView>(R.id.video_value_view) }

    private val audioTitle: TextView by lazy { view.findViewById<TextView>(R.id.audio_title_view) }
    private val audio: TextView by lazy { view.findViewById<TextView>(R.id.audio_value_view) }

    private val subtitle: TextView by lazy { view.findViewById<TextView>(R.id.subtitle_value_view) }
    private val bitrate: TextView by lazy { view.findViewById<TextView>(R.id.bitrate_value_view) }
    private val type: TextView by lazy { view.findViewById<TextView>(R.id.type_value_view) }
    private val duration: TextView by lazy { view.findViewById<TextView>(R.id.duration_value_view) }
    private val position: TextView by lazy { view.findViewById<TextView>(R.id.position_value_view) }
    private val buffer: TextView by lazy { view.findViewById<TextView>(R.id.buffer_value_view) }
    private val playbackState: TextView by lazy { view.findViewById<TextView>(R.id.state_value_view) }

    /**
     * These lists keep the ids returned by listenTo, so that a change of active container or
     * playback stops only the listeners bound to the previous object.
     */
    private val containerListenerIds = mutableListOf<String>()
    private val playbackListenerIds = mutableListOf<String>()

    /**
     * This is replaced only when a DID_LOAD_RESOURCE bundle carries an entry under the key
     * videoInfo. It is read only when a helper is created, so a value that arrives after
     * DID_SETUP_PLAYER reaches the panel only on the next setup.
     */
    private var videoInfo: VideoInfo? = null
    private var nerdStatsHelper: NerdStatsHelper? = null

    init {
        // Binding in init means the plugin hears core changes from the moment it is constructed.
        bindCoreEvents()
    }

    /**
     * The helper and playback listeners are stopped before the base class tears down.
     */
    override fun destroy() {
        stopPlaybackListeners()
        stopPlaybackHelper()
        super.destroy()
    }

    private fun bindCoreEvents() {
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) {
            setupPlaybackListeners()
        }

        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_CONTAINER.value) {
            setupContainerListeners()
        }

        // The ids for the core's logging listeners are not stored in either list.
        listenAndPrintEvents(core, "core")
    }

    // Logs every event of obj except position updates; returns the listener ids
    private fun listenAndPrintEvents(
        obj: EventInterface,
        objName: String
    ) = io.meltaria.player.base.Event.values()
        .filter { it != io.meltaria.player.base.Event.DID_UPDATE_POSITION }
        .map { event ->
            listenTo(obj, event.value) {
                // Here `it` is the event's Bundle, which may be null; string interpolation then
                // prints "null".
                Log.i(name, "$objName: ${event.value}: $it")
            }
        }

    private fun setupContainerListeners() {
        // Stopping first keeps repeated container changes from stacking duplicate log listeners.
        stopContainerListeners()
        core.activeContainer?.let { container ->
            containerListenerIds.addAll(listenAndPrintEvents(container, "container"))
        }
    }

    private fun setupPlaybackListeners() {
        stopPlaybackListeners()

        // With no active playback, the list stays empty and nothing is bound.
        core.activePlayback?.let { playback ->
            playbackListenerIds.add(listenTo(
                playback,
                com.selvoro.video.player.base.InternalEvent.DID_LOAD_RESOURCE.value
            ) {
                updateVideoInfo(it)
            })

            // The stats are set up only after the player exists, because setupNerdStats casts the
            // playback's view to PlayerView.
            playbackListenerIds.add(listenTo(playback, com.selvoro.video.player.base.InternalEvent.DID_SETUP_PLAYER.value) {
                setupNerdStats()
            })

            playbackListenerIds.add(listenTo(playback, com.selvoro.video.player.base.InternalEvent.WILL_RELEASE_PLAYER.value) {
                stopPlaybackHelper()
            })

            playbackListenerIds.addAll(listenAndPrintEvents(playback, "playback"))
        }
    }

    private fun setupNerdStats() {
        (core.activePlayback as? ExoPlayerPlayback)?.run {
            (view as PlayerView).apply {
                // A view can have only one parent, so the panel is detached before being added
                // again. Without this, a second setup would throw IllegalStateException.
                this@NerdStatsPlugin.view.removeFromParent()
                addView(this@NerdStatsPlugin.view)
            }

            // The old helper is stopped before it is replaced, so only one helper ever feeds the
            // panel.
            nerdStatsHelper?.stop()
            nerdStatsHelper = NerdStatsHelper(videoInfo, this, this@NerdStatsPlugin::updateAndPost)
                .also { it.start() }
        }
    }

    private fun stopContainerListeners() {
        containerListenerIds.forEach(::stopListening)
        containerListenerIds.clear()
    }

    private fun stopPlaybackListeners() {
        playbackListenerIds.forEach(::stopListening)
        playbackListenerIds.clear()
    }

    private fun stopPlaybackHelper() {
        nerdStatsHelper?.stop()
        nerdStatsHelper = null
    }

    private fun updateAndPost(data: NerdStats) {
        videoId.text = data.videoId
        android.text = data.androidVersion
        playerType.text = data.playerType
        viewPort.text = data.viewPort

        videoTitle.text = data.videoMimeType
        video.text = data.video

        audioTitle.text = data.audioMimeType
        audio.text = data.audio

        subtitle.text = data.subtitle
        bitrate.text = data.bitrate
        type.text = data.type

        duration.text = data.duration
        position.text = data.position
        buffer.text = data.buffer
        playbackState.text = data.playbackState
    }

    private fun updateVideoInfo(bundle: Bundle?) {
        // A bundle that is null, or has no videoInfo entry, leaves the previous value in place
        // rather than clearing it.
        bundle?.getParcelable<VideoInfo>("videoInfo")?.let {
            videoInfo = it
        }
    }
}
