/*
 * Drives a drawer's focus state through the PlaybackController calls. Each of start, stop, pause
 * and resume sets whether the focus holder, the open and close buttons and the drawer content's
 * children may take focus. Start and stop also request focus on the drawer content. The
 * add...Listener methods attach callbacks to plugin key input or to view focus and click changes.
 * Views are looked up lazily from the plugin's view, so it must already hold every referenced id
 * on first use.
 */
package com.selvoro.video.player.internal

import android.view.View
import android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS
import android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS
import androidx.constraintlayout.widget.ConstraintLayout
import com.selvoro.video.player.R
import com.selvoro.video.player.plugin.core.drawer.DrawerPlugin
import com.selvoro.video.player.plugin.core.drawer.view.DrawerContentView
import io.meltaria.player.base.Event
import io.meltaria.player.base.keys.Action
import io.meltaria.player.base.keys.Key
import io.meltaria.player.extensions.extractInputKey
import io.meltaria.player.extensions.inRoundedPixels

internal class DrawerPresenter(
    private val drawerPlugin: DrawerPlugin
): PlaybackController {

    /**
     * Resolved on first access; the cast fails if the id is absent from the plugin's view.
     */
    private val drawerContent by lazy {
        drawerPlugin.view.findViewById<DrawerContentView>(R.id.drawer_content) as DrawerContentView
    }

    private val closeDrawerButton by lazy {
        drawerPlugin.view.findViewById<View>(R.id.close_drawer) as View
    }

    private val focusHolder by lazy {
        drawerPlugin.view.findViewById<View>(R.id.focus_holder) as View
    }

    private val openDrawerButton by lazy {
        drawerPlugin.view.findViewById<View>(R.id.open_drawer) as View
    }

    private val headerCloseButton by lazy {
        drawerPlugin.view.findViewById<View>(R.id.drawer_header_close_button) as View
    }

    override fun start() {
        // The edited layout params are assigned back so the new top margin takes effect.
        with(headerCloseButton.layoutParams as ConstraintLayout.LayoutParams) {
            topMargin = R.dimen.drawer_top_margin.inRoundedPixels()
            headerCloseButton.layoutParams = this
        }
        focusHolder.isFocusable = false
        drawerContent.descendantFocusability = FOCUS_AFTER_DESCENDANTS
        drawerContent.requestFocus()
        openDrawerButton.isFocusable = false
        closeDrawerButton.isFocusable = false
    }

    /**
     * Three triggers run the same listener: a BACK key release, the close button gaining focus and
     * a click on the header close button.
     */
    override fun addStartListener(listener: () -> Unit) {
        // Runs only on a BACK release; other keys, a down action or an event without a key are
        // ignored.
        drawerPlugin.listenTo(drawerPlugin.core, Event.DID_RECEIVE_INPUT_KEY.value) {
            it?.extractInputKey()?.let { inputKey ->
                if (inputKey.key == Key.BACK && inputKey.action == Action.UP) {
                    listener.invoke()
                }
            }
        }

        closeDrawerButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Focus moves off the close button onto the holder before the listener is
                // notified.
                focusHolder.requestFocus()
                listener.invoke()
            }
        }
        headerCloseButton.setOnClickListener {
            listener.invoke()
        }
    }

    override fun stop() {
        focusHolder.isFocusable = true
        drawerContent.descendantFocusability = FOCUS_AFTER_DESCENDANTS
        drawerContent.requestFocus()
        openDrawerButton.isFocusable = true
        closeDrawerButton.isFocusable = true
    }

    override fun addStopListener(listener: () -> Unit) {
        openDrawerButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // As with the close button, focus moves to the holder before the listener runs.
                focusHolder.requestFocus()
                listener.invoke()
            }
        }
    }

    override fun pause() {
        focusHolder.isFocusable = true
        focusHolder.requestFocus()
        openDrawerButton.isFocusable = true
        closeDrawerButton.isFocusable = true
        // Unlike stop, focus is parked on the holder and the drawer content's children cannot take
        // focus.
        drawerContent.descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    override fun resume() {
        focusHolder.isFocusable = true
        // The content's children stay blocked, as after pause, but both buttons can no longer take
        // focus.
        openDrawerButton.isFocusable = false
        closeDrawerButton.isFocusable = false
        drawerContent.descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }
}
