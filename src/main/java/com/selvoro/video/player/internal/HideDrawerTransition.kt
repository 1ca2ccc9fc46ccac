package com.selvoro.video.player.internal

import android.os.Handler
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import com.selvoro.video.player.base.InternalEvent
import com.selvoro.video.player.base.InternalEventData
import com.selvoro.video.player.plugin.core.drawer.DrawerStyle
import io.meltaria.player.components.Core

/**
 * The drawer hidden on the host's request, and the drawer's first state: it stays hidden until
 * the host shows its hint or the drawer.
 */
internal class HideDrawerTransition(
    private val core: Core,
    private val drawerInteractionHandler: PlaybackController,
    private val drawerView: ConstraintLayout,
    hintSize: Int,
    private val drawerStyle: DrawerStyle,
    private val showCommand: () -> Unit,
    private val hideCommand: () -> Unit,
    private val drawerCallbacks: PlaybackCallbacks
) : DrawerState(hintSize), DrawerStateMachine {

    /**
     * Lays the drawer out hidden at once, with no animation and no events.
     */
    fun onEnter() {
        drawerView.updateConstraints { hideDrawerViews() }
        drawerInteractionHandler.resume()
        hideCommand()
    }

    override fun onReset(): DrawerState = this

    override fun onShowing(): DrawerState = this

    override fun onHiding(): DrawerState =
        ShowDrawerAnimator(core, drawerInteractionHandler, drawerView, hintSize, drawerStyle, showCommand, hideCommand, drawerCallbacks)
            .animate(::willShowDrawer, ::didShowDrawer)

    override fun onDismissed(): DrawerState =
        DrawerVisibleState(core, drawerInteractionHandler, drawerView, hintSize, drawerStyle, showCommand, hideCommand, drawerCallbacks)
            .animateDrawer(::willShowDrawer, ::didShowDrawer)

    override fun onOpened(): DrawerState =
        DrawerHiddenState(core, drawerInteractionHandler, drawerView, hintSize, drawerStyle, showCommand, hideCommand, drawerCallbacks)

    override fun onClosed(): DrawerState =
        DrawerHintState(core, drawerInteractionHandler, drawerView, hintSize, drawerStyle, showCommand, hideCommand, drawerCallbacks)
            .animateDrawer(
                { core.trigger(InternalEvent.WILL_SHOW_DRAWER_HINT.value, bundleOf(InternalEventData.HINT_SIZE.value to hintSize)) },
                { core.trigger(InternalEvent.DID_SHOW_DRAWER_HINT.value) }
            )

    override fun onControlsChanged(isMediaControlVisible: Boolean, isScrubbing: Boolean): DrawerState = this

    override fun animateDrawer(before: () -> Unit, after: () -> Unit): DrawerState {
        drawerView.animateConstraints(
            prepareCallback = {
                Handler().post(before)
                drawerInteractionHandler.resume()
            },
            endCallback = {
                hideCommand()
                Handler().post(after)
            }) { hideDrawerViews() }
        return this
    }

    private fun willShowDrawer() {
        core.trigger(InternalEvent.WILL_SHOW_DRAWER.value)
    }

    private fun didShowDrawer() {
        core.trigger(InternalEvent.DID_SHOW_DRAWER.value)
        drawerCallbacks.onStart()
    }
}
