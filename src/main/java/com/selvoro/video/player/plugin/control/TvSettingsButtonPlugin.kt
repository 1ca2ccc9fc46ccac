/*
 * A TV settings button that shows and hides with the media control and opens or closes the
 * settings modal when the OPTIONS key is released. Core events drive it all: scrubbing fades it
 * out, showing the media control shows it, focus requests move focus onto it or off it, and key
 * input may start a modal event. Modal and drawer events only set two flags, and the OPTIONS
 * handling reads them to decide what to do. Listeners are registered at construction, before the
 * first render.
 */
package com.selvoro.video.player.plugin.control

import android.os.Bundle
import android.view.View
import com.selvoro.video.player.R
import com.selvoro.video.player.base.InternalEventData
import com.selvoro.video.player.internal.PlayButtonOutlineProvider
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.keys.Action
import io.meltaria.player.base.keys.Key
import io.meltaria.player.components.Core
import io.meltaria.player.extensions.animate
import io.meltaria.player.extensions.extractInputKey
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.UIPlugin

class TvSettingsButtonPlugin(core: Core) : SettingButtonPlugin(core) {

    companion object {
        const val name = "tvSettingsButtonPlugin"
        val entry = PluginEntry.Core(name, ::TvSettingsButtonPlugin)
    }

    /**
     * Set true on WILL_SHOW_DRAWER and false on DID_HIDE_DRAWER; while true the OPTIONS key is
     * ignored.
     */
    private var isDrawerVisible = false
    /**
     * Follows DID_OPEN_MODAL and DID_CLOSE_MODAL, so the OPTIONS key knows whether to close the
     * modal or open it.
     */
    private var isModalVisible = false

    override val resourceLayout: Int
        get() = R.layout.tv_image_button_plugin

    override val idResourceDrawable: Int
        get() = R.id.tv_settings_button

    override val resourceDrawable: Int
        get() = R.drawable.tv_settings_button

    init {
        bindCoreEvents()
    }

    override fun render() {
        super.render()

        view.outlineProvider = PlayButtonOutlineProvider()
    }

    private fun showWithMediaControl() {
        if (canBeVisible()) {
            show()
        }
    }

    private fun hideWhenScrubbing() {
        // Any running animation is stopped first, so a fade cannot overlap this one.
        removeCallbackAndAnimation()
        if (canBeVisible()) {
            // When the fade ends, setInvisible marks the plugin HIDDEN and the view INVISIBLE,
            // which keeps its layout space, unlike GONE.
            makeInvisibleWithAnimation()
        }
    }

    private fun setInvisible() {
        visibility = UIPlugin.Visibility.HIDDEN
        view.visibility = View.INVISIBLE
    }

    private fun makeInvisibleWithAnimation() {
        view.animate(R.anim.anim_default_fade_out) {
            setInvisible()
        }
    }

    private fun removeCallbackAndAnimation() {
        // The listener is dropped before cancel, so cancelling does not run the earlier
        // animation's end callback.
        view.animation?.setAnimationListener(null)
        view.animation?.cancel()
    }

    private fun clearFocus() {
        view.clearFocus()
    }

    private fun requestFocus() {
        view.requestFocus()
    }

    private fun onFocusRequested(data: Bundle?) {
        // Only an event that names this plugin gives it focus; any other name, a missing key or a
        // null bundle clears focus instead.
        when (data?.getString(InternalEventData.PLUGIN_NAME.value)) {
            TvSettingsButtonPlugin.name -> requestFocus()
            else -> clearFocus()
        }
    }

    private fun onKeyInputReceived(data: Bundle?) {
        data?.let {
            handleInputKey(data)
        }
    }

    private fun handleInputKey(bundle: Bundle) {
        val inputKey = bundle.extractInputKey()
        // Only the release (Action.UP) of OPTIONS counts, so one press fires once; a null input
        // key falls through.
        if (inputKey?.key == Key.OPTIONS && inputKey.action == Action.UP) {
            handleOptionsKey()
        }
    }

    private fun handleOptionsKey() {
        // Nothing happens while the drawer is shown or while the button may not be visible.
        if (isDrawerVisible || !canBeVisible()) {
            return
        }

        // With isModalVisible true this sends CLOSE_MODAL, otherwise OPEN_MODAL; the flag itself
        // changes only when the DID_ event comes back.
        val eventName =
            if (isModalVisible) InternalEvent.CLOSE_MODAL.value else InternalEvent.OPEN_MODAL.value
        core.trigger(eventName)
    }

    fun bindCoreEvents() {
        // Both the player and meltaria define InternalEvent, so the fully qualified names pick which
        // set each event comes from.
        listenTo(core, com.selvoro.video.player.base.InternalEvent.WILL_BEGIN_SCRUBBING.value) {
            hideWhenScrubbing()
        }

        listenTo(core, com.selvoro.video.player.base.InternalEvent.REQUEST_FOCUS.value) {
            onFocusRequested(it)
        }

        listenTo(core, io.meltaria.player.base.InternalEvent.WILL_SHOW_MEDIA_CONTROL.value) {
            showWithMediaControl()
        }

        listenTo(core, Event.DID_RECEIVE_INPUT_KEY.value) {
            onKeyInputReceived(it)
        }

        // Unqualified InternalEvent here is the imported meltaria one.
        listenTo(core, InternalEvent.DID_OPEN_MODAL.value) {
            isModalVisible = true
        }

        listenTo(core, InternalEvent.DID_CLOSE_MODAL.value) {
            isModalVisible = false
        }

        listenTo(core, com.selvoro.video.player.base.InternalEvent.WILL_SHOW_DRAWER.value) {
            isDrawerVisible = true
        }

        listenTo(core, com.selvoro.video.player.base.InternalEvent.DID_HIDE_DRAWER.value) {
            isDrawerVisible = false
        }
    }
}
