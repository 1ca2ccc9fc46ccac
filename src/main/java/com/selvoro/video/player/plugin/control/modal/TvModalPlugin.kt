/*
 * Shows a TV overlay modal that lists media option plugins and hides itself after inactivity. Core
 * events open and close it, and each open rebuilds the subtitle and audio plugins, lists the
 * visible ones, requests focus for the first and starts a repeating auto-hide timer. Releasing UP,
 * DOWN or RIGHT while the modal is visible restarts that timer, and the timer closes the modal
 * only during playback.
 */
package com.selvoro.video.player.plugin.control.modal

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.selvoro.video.player.R
import com.selvoro.video.player.base.InternalEventData
import com.selvoro.video.player.internal.AppLogger
import com.selvoro.video.player.internal.BasePlugin
import com.selvoro.video.player.internal.ModalPluginListAdapter
import com.selvoro.video.player.internal.PeriodicTimer
import com.selvoro.video.player.internal.RepeatingTimer
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.keys.Action
import io.meltaria.player.base.keys.Key
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.extensions.extractInputKey
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.UIPlugin
import io.meltaria.player.plugin.core.OverlayPlugin
import io.meltaria.player.utils.withPayload
import com.selvoro.video.player.base.InternalEvent as PlayerInternalEvent

internal class TvModalPlugin(
    core: Core,
    private val timeScheduler: RepeatingTimer = PeriodicTimer()
) : OverlayPlugin(core, "modal") {

    private val pluginList: RecyclerView by lazy {
        view.findViewById<View>(R.id.tv_modal_media_option_plugin_list) as RecyclerView
    }
    private val closeButton: ImageButton by lazy {
        view.findViewById<View>(R.id.tv_close_modal) as ImageButton
    }
    /**
     * Inflated with no parent the first time view, closeButton or pluginList is read; init reads
     * closeButton, so inflation happens at construction.
     */
    override val view: View by lazy {
        LayoutInflater.from(applicationContext)
            .inflate(R.layout.tv_modal_content, null)
    }

    private val modalPluginEntries: List<PluginEntry.Core> = listOf(
        TvSubtitleModalPlugin.entry,
        TvAudioModalPlugin.entry
    )
    private val modalPlugins = mutableListOf<BasePlugin>()
    private val interactionKeys = listOf(Key.UP, Key.DOWN, Key.RIGHT)

    companion object {
        private const val AUTO_HIDE_INTERVAL = 10000L
        const val name = "tvModalPlugin"
        val entry = PluginEntry.Core(name) { TvModalPlugin(it) }
    }

    init {
        listenTo(core, InternalEvent.OPEN_MODAL.value) { openModal() }
        listenTo(core, InternalEvent.OPEN_MODAL_PANEL.value) { openModal() }
        listenTo(core, InternalEvent.CLOSE_MODAL.value) { closeModal() }
        listenTo(core, Event.DID_RECEIVE_INPUT_KEY.value) { extras ->
            handleInputKey(extras)
        }
        setFocusListener()
    }

    override fun destroy() {
        super.destroy()
        timeScheduler.stop()
    }

    private fun addPluginsToPluginsListView() {
        // Visibility is read once per open, so a plugin whose visibility changes later is added or
        // removed only on the next open.
        val onlyVisiblePlugins = modalPlugins.filter {
            it.visibility == UIPlugin.Visibility.VISIBLE
        }
        pluginList.adapter = ModalPluginListAdapter(onlyVisiblePlugins)
    }

    private fun loadModalPlugin(pluginEntry: PluginEntry.Core): BasePlugin? {
        // A failing factory, a result that is not a BasePlugin, or an exception from render is
        // logged and becomes null, which setupModalPlugins drops.
        return try {
            val plugin = pluginEntry.factory(core) as BasePlugin
            plugin.render()
            plugin
        } catch (exception: Exception) {
            AppLogger.error(name, exception.toString())
            null
        }
    }

    private fun openModal() {
        show()
        setupCloseButtonView()
        setupModalPlugins()
        // Handler() binds to the calling thread's looper, so DID_OPEN_MODAL runs after this
        // method, including the timer start, has returned.
        Handler().post {
            core.trigger(InternalEvent.DID_OPEN_MODAL.value)
        }
        startAutoHideTimer()
    }

    private fun autoHide() {
        // The modal closes on a tick only while the playback is PLAYING; otherwise it stays open
        // until a later tick.
        if (core.activePlayback?.state == Playback.State.PLAYING) {
            closeModal()
        }
    }

    private fun closeModal() {
        timeScheduler.stop()
        hide()
        Handler().post {
            core.trigger(InternalEvent.DID_CLOSE_MODAL.value)
        }
    }

    private fun deleteModalPlugins() {
        // Instances from the previous open are destroyed before the list is cleared and refilled,
        // so each open works with new plugin instances.
        modalPlugins.forEach {
            it.destroy()
        }
        modalPlugins.clear()
    }

    private fun setFocusListener() {
        closeButton.setOnFocusChangeListener { _, isFocused ->
            if(isFocused) {
                core.trigger(InternalEvent.CLOSE_MODAL.value)
            }
        }
    }

    private fun setupCloseButtonView() {
        closeButton.setOnClickListener {
            core.trigger(InternalEvent.CLOSE_MODAL.value)
        }
    }

    private fun setupModalPlugins() {
        deleteModalPlugins()
        modalPlugins.addAll(
            modalPluginEntries.mapNotNull { loadModalPlugin(it) }
        )
        addPluginsToPluginsListView()
        // Focus is requested only when at least one plugin loaded.
        modalPlugins.firstOrNull()?.apply {
            val payload = Bundle().withPayload(InternalEventData.PLUGIN_NAME.value to name)
            core.trigger(PlayerInternalEvent.REQUEST_FOCUS.value, payload)
        }
    }

    private fun startAutoHideTimer() {
        // Runs autoHide every 10000 ms (10 s) once started.
        timeScheduler.scheduleRepeating(interval = AUTO_HIDE_INTERVAL) {
            autoHide()
        }
        timeScheduler.start()
    }

    private fun handleInputKey(bundle: Bundle?) {
        // Bundles without an input key are ignored; only a key release of UP, DOWN or RIGHT while
        // the modal is visible restarts the timer.
        val key = bundle?.extractInputKey() ?: return
        if (this.visibility == UIPlugin.Visibility.VISIBLE
            && interactionKeys.contains(key.key)
            && key.action == Action.UP
        ) {
            startAutoHideTimer()
        }
    }
}
