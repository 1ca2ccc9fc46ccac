/*
 * Turns lifecycle changes into player events. The plugin registers itself as an observer when it
 * is constructed. On each ON_STOP or ON_START it logs the change, then fires DID_ENTER_BACKGROUND
 * or DID_ENTER_FOREGROUND first on the core and then on each of the core's containers. destroy
 * unregisters it, so callbacks keep arriving until destroy is called.
 */
package com.selvoro.video.player.plugin.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Core
import io.meltaria.player.log.Logger
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.core.CorePlugin

class BackgroundDetectionPlugin constructor(
    core: Core,
    private val lifecycleOwner: LifecycleOwner = ProcessLifecycleOwner.get()
) : CorePlugin(core, name = "BackgroundDetectionPlugin"), LifecycleObserver {
    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    companion object {
        val entry = PluginEntry.Core("BackgroundDetectionPlugin", { BackgroundDetectionPlugin(it) })
    }

    private fun triggerOnCoreAndContainers(event: String) {
        core.trigger(event)
        core.containers.forEach {
            it.trigger(event)
        }
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onEnterBackground() {
        Logger.info(name, "enter background")
        triggerOnCoreAndContainers(InternalEvent.DID_ENTER_BACKGROUND.value)
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onEnterForeground() {
        Logger.info(name, "enter foreground")
        triggerOnCoreAndContainers(InternalEvent.DID_ENTER_FOREGROUND.value)
    }

    override fun destroy() {
        super.destroy()
        lifecycleOwner.lifecycle.removeObserver(this)
    }
}
