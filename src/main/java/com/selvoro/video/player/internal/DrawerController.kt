/*
 * Holds a current drawer state and forwards each drawer event to it, keeping whatever state the
 * event returns, so that the controller itself serves as a DrawerState. showDrawer must run first,
 * because it is the only method here that sets the state without reading it; any event before then
 * reads the uninitialized lateinit property and throws.
 */
package com.selvoro.video.player.internal

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf

import com.selvoro.video.player.base.InternalEvent
import com.selvoro.video.player.base.InternalEventData
import com.selvoro.video.player.plugin.core.drawer.DrawerStyle

import io.meltaria.player.components.Core

internal class DrawerController(
    private val core: Core,
    private val drawerInteractionHandler: PlaybackController,
    private val drawerView: ConstraintLayout,
    hintSize: Int,
    private val drawerStyle: DrawerStyle,
    private val showCommand: () -> Unit,
    private val hideCommand: () -> Unit,
    private val drawerCallbacks: PlaybackCallbacks
) : DrawerState(hintSize) {
    private lateinit var state: DrawerState

    /**
     * Each event method returns this rather than the new state, so callers keep holding the
     * controller while its inner state changes.
     */
    override fun onReset(): DrawerController {
        state = state.onReset()
        return this
    }

    override fun onShowing(): DrawerController {
        state = state.onShowing()
        return this
    }

    override fun onHiding(): DrawerController {
        state = state.onHiding()
        return this
    }

    override fun onOpened(): DrawerController {
        state = state.onOpened()
        return this
    }

    override fun onClosed(): DrawerController {
        state = state.onClosed()
        return this
    }

    override fun onDismissed(): DrawerController {
        state = state.onDismissed()
        return this
    }

    override fun onControlsChanged(isMediaControlVisible: Boolean, isScrubbing: Boolean): DrawerController {
        state = state.onControlsChanged(isMediaControlVisible, isScrubbing)
        return this
    }

    /**
     * The resize event fires only on an actual change, and it fires before the stored size is
     * updated.
     */
    fun resizeHint(hintSize: Int) {
        if (state.hintSize != hintSize) {
            core.trigger(InternalEvent.DID_RESIZED_DRAWER_HINT.value,
                bundleOf(InternalEventData.HINT_SIZE.value to hintSize))
            state.hintSize = hintSize
        }
    }

    /**
     * onEnter runs inside apply, before the assignment, so state still holds the previous state
     * while onEnter executes.
     */
    fun showDrawer() {
        state = HideDrawerTransition(
            core,
            drawerInteractionHandler,
            drawerView,
            hintSize,
            drawerStyle,
            showCommand,
            hideCommand,
            drawerCallbacks
        ).apply {
            onEnter()
        }
    }

    /**
     * Returns false before showDrawer has ever run, and true only while the current state is
     * HideDrawerTransition.
     */
    fun isDrawerShown(): Boolean {
        return if (::state.isInitialized) {
            state is HideDrawerTransition
        } else {
            false
        }
    }
}
