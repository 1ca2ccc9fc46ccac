package io.meltaria.player.components

import android.os.Bundle

import android.widget.FrameLayout
import io.meltaria.player.base.AspectRatio
import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.Event
import io.meltaria.player.base.EventData
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.Options
import io.meltaria.player.plugin.Loader
import io.meltaria.player.plugin.UIPlugin
import io.meltaria.player.plugin.core.CorePlugin
import io.meltaria.player.shared.SharedData
import io.meltaria.player.utils.Environment
import io.meltaria.player.utils.withPayload

/**
 * The root component. Each load builds the registered core plugins anew and a container for the
 * source in the options; core listeners hear the active container's playback changes as
 * WILL_/DID_CHANGE_ACTIVE_PLAYBACK.
 */
class Core(options: Options) : BaseObject() {

    var options: Options = options
        set(value) {
            field = value
            containers.forEach { it.options = value }
            trigger(InternalEvent.DID_UPDATE_OPTIONS.value)
        }

    val sharedData = SharedData()

    internal val environment = Environment()

    val containers = mutableListOf<Container>()

    var plugins: List<CorePlugin> = emptyList()
        private set

    private val containerListenerIds = mutableListOf<String>()

    var activeContainer: Container? = null
        set(value) {
            if (field == value) return
            trigger(InternalEvent.WILL_CHANGE_ACTIVE_CONTAINER.value)
            containerListenerIds.forEach { stopListening(it) }
            containerListenerIds.clear()
            field = value
            value?.let { container ->
                containerListenerIds += listenTo(container, InternalEvent.WILL_CHANGE_PLAYBACK.value) {
                    trigger(InternalEvent.WILL_CHANGE_ACTIVE_PLAYBACK.value)
                }
                containerListenerIds += listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value) {
                    trigger(InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value)
                }
            }
            trigger(InternalEvent.DID_CHANGE_ACTIVE_CONTAINER.value)
        }

    val activePlayback: Playback?
        get() = activeContainer?.playback

    val view: FrameLayout by lazy {
        FrameLayout(applicationContext).apply {
            addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    triggerResize(right - left, bottom - top)
                }
            }
        }
    }

    init {
        listenTo(this, Event.DID_SELECT_AUDIO.value) { bundle ->
            (bundle?.getSerializable(EventData.SELECTED_AUDIO.value) as? LanguageInfo)?.let {
                activePlayback?.selectedAudio = it
            }
        }
        listenTo(this, Event.DID_SELECT_SUBTITLE.value) { bundle ->
            bundle?.getString(EventData.SELECTED_SUBTITLE.value)?.let { activePlayback?.selectedSubtitle = it }
        }
    }

    /**
     * Destroys what the last load built, then builds the core plugins and the container for
     * options.source, and starts its playback.
     */
    fun load() {
        destroyContent()
        plugins = Loader.loadPlugins(this)
        val container = Container(options, sharedData)
        containers.add(container)
        activeContainer = container
        render()
        options.source?.let { container.load(it, options.mimeType) }
    }

    /**
     * Lays out the active container and, above it, the views of the UI plugins.
     */
    fun render() {
        activeContainer?.view?.takeIf { it.parent == null }?.let { view.addView(it, 0) }
        val uiPlugins = plugins.filterIsInstance<UIPlugin>()
        // The media control places its elements' views in its panels as it renders; the core
        // takes the views that are still unplaced.
        uiPlugins.forEach { it.render() }
        uiPlugins.forEach { plugin -> plugin.view?.takeIf { it.parent == null }?.let { view.addView(it) } }
    }

    fun destroy() {
        destroyContent()
        stopListening()
    }

    private fun destroyContent() {
        plugins.forEach { it.destroy() }
        plugins = emptyList()
        containers.forEach {
            it.destroy()
            view.removeView(it.view)
        }
        containers.clear()
        activeContainer = null
    }

    private fun triggerResize(width: Int, height: Int) {
        val aspectRatio = if (height > width) AspectRatio.VERTICAL else AspectRatio.HORIZONTAL
        trigger(Event.DID_RESIZE.value, Bundle().withPayload(ASPECT_RATIO to aspectRatio))
    }

    internal companion object {
        const val ASPECT_RATIO = "aspectRatio"
    }
}
