package io.meltaria.player.components

import android.widget.FrameLayout
import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.Options
import io.meltaria.player.plugin.Loader
import io.meltaria.player.plugin.container.ContainerPlugin
import io.meltaria.player.shared.SharedData

/**
 * Holds the playback of one source and the container plugins, which are built with it and
 * destroyed with it.
 */
class Container(options: Options, val sharedData: SharedData = SharedData()) : BaseObject() {

    var options: Options = options
        set(value) {
            field = value
            playback?.options = value
            trigger(InternalEvent.DID_UPDATE_OPTIONS.value)
        }

    var playback: Playback? = null
        private set

    val view: FrameLayout by lazy { FrameLayout(applicationContext) }

    val plugins: List<ContainerPlugin> = Loader.loadPlugins(this)

    /**
     * Replaces the playback by the first registered one that supports the source, and starts it.
     * Returns false, keeping no playback, when none supports it.
     */
    fun load(source: String, mimeType: String? = null): Boolean {
        trigger(InternalEvent.WILL_LOAD_SOURCE.value)
        options.source = source
        options.mimeType = mimeType
        trigger(InternalEvent.WILL_CHANGE_PLAYBACK.value)
        playback?.destroy()
        val newPlayback = Loader.loadPlayback(source, mimeType, options)
        playback = newPlayback
        trigger(InternalEvent.DID_CHANGE_PLAYBACK.value)
        newPlayback ?: return false
        render()
        trigger(InternalEvent.DID_LOAD_SOURCE.value)
        newPlayback.play()
        return true
    }

    fun render() {
        playback?.let { playback ->
            playback.view?.takeIf { it.parent == null }?.let { view.addView(it, 0) }
            playback.render()
        }
    }

    fun destroy() {
        plugins.forEach { it.destroy() }
        playback?.destroy()
        trigger(InternalEvent.DID_DESTROY.value)
        stopListening()
    }
}
