/*
 * Base for overlay plugins with a detail view; a plugin closes its view by triggering the
 * CLOSE_MODAL_PLUGIN internal event on the core, with that view in the bundle.
 */
package com.selvoro.video.player.internal

import android.os.Bundle
import android.view.View

import com.selvoro.video.player.base.InternalEvent

import io.meltaria.player.components.Core
import io.meltaria.player.plugin.core.OverlayPlugin

abstract class ModalPlugin(core: Core, name: String) : OverlayPlugin(core, name) {

    abstract val detailView: View

    fun closePluginMainView() {
        val bundle = Bundle()
        // The view is wrapped in a HashMap so it can go through putSerializable; the bundle key
        // and the map key are both "pluginView".
        bundle.putSerializable("pluginView", hashMapOf("pluginView" to detailView))
        val closeModalPluginInternalEvent = InternalEvent.CLOSE_MODAL_PLUGIN.value
        core.trigger(closeModalPluginInternalEvent, bundle)
    }
}
