package io.meltaria.player

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.Callback
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.Options
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.core.externalinput.ExternalInputPlugin

/**
 * The player as a fragment: configure() builds a core for the options and loads it; the
 * fragment shows the core's view. Listeners added with on() hear the public events of the active
 * playback, the events given in playbackEvents and containerEvents from the active playback and
 * container, and those in playerEvents from the core.
 */
open class Player(
    private val playerEvents: Set<String> = emptySet(),
    private val playbackEvents: Set<String> = emptySet(),
    private val containerEvents: Set<String> = emptySet()
) : Fragment() {

    enum class State {
        NONE, IDLE, PLAYING, PAUSED, STALLING, ERROR
    }

    companion object {
        @JvmStatic
        fun initialize(context: Context) {
            BaseObject.applicationContext = context.applicationContext
        }
    }

    private val events = BaseObject()
    private val forwardingIds = mutableListOf<String>()

    protected var core: Core? = null
        private set

    val state: State
        get() = when (core?.activePlayback?.state) {
            Playback.State.IDLE -> State.IDLE
            Playback.State.PLAYING -> State.PLAYING
            Playback.State.PAUSED -> State.PAUSED
            Playback.State.STALLING -> State.STALLING
            Playback.State.ERROR -> State.ERROR
            else -> State.NONE
        }

    val position: Double
        get() = core?.activePlayback?.position ?: 0.0

    val duration: Double
        get() = core?.activePlayback?.duration ?: 0.0

    var isFullscreen: Boolean = false
        set(value) {
            field = value
            core?.trigger(if (value) InternalEvent.DID_ENTER_FULLSCREEN.value else InternalEvent.DID_EXIT_FULLSCREEN.value)
        }

    fun on(eventName: String, handler: Callback): String = events.on(eventName, handler)

    /**
     * A new core is built the first time; later calls give the core the new options and load it
     * again.
     */
    open fun configure(options: Options) {
        val current = core
        if (current == null) {
            core = Core(options).also { bindCore(it) }
        } else {
            current.options = options
        }
        core?.load()
        view?.let { core?.render() }
    }

    fun play(): Boolean = core?.activePlayback?.play() ?: false

    fun pause(): Boolean = core?.activePlayback?.pause() ?: false

    fun stop(): Boolean = core?.activePlayback?.stop() ?: false

    fun seek(position: Int): Boolean = core?.activePlayback?.seek(position) ?: false

    /**
     * Hands a remote-control key to the core's input plugin, when one is registered.
     */
    fun holdKeyEvent(event: KeyEvent) {
        core?.plugins?.filterIsInstance<ExternalInputPlugin>()?.forEach { it.holdKeyEvent(event) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val coreView = core?.view ?: return null
        (coreView.parent as? ViewGroup)?.removeView(coreView)
        core?.render()
        return coreView
    }

    override fun onDestroy() {
        destroyCore()
        super.onDestroy()
    }

    protected fun destroyCore() {
        core?.let {
            events.stopListening()
            it.destroy()
        }
        core = null
    }

    private fun bindCore(core: Core) {
        playerEvents.forEach { forward(core, it) }
        events.listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_CONTAINER.value) {
            bindContainer(core)
        }
        events.listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) {
            bindContainer(core)
        }
    }

    /**
     * Rebinds the forwarding to the active container and its playback.
     */
    private fun bindContainer(core: Core) {
        forwardingIds.forEach { events.stopListening(it) }
        forwardingIds.clear()
        core.activeContainer?.let { container -> containerEvents.forEach { forwardingIds += forward(container, it) } }
        core.activePlayback?.let { playback ->
            (Event.values().map { it.value } + playbackEvents).toSet().forEach { forwardingIds += forward(playback, it) }
        }
    }

    private fun forward(source: BaseObject, eventName: String): String =
        events.listenTo(source, eventName) { bundle -> events.trigger(eventName, bundle) }
}
