package com.selvoro.video.player.internal

import android.os.Handler
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import com.selvoro.video.player.R
import com.selvoro.video.player.base.InternalEvent
import com.selvoro.video.player.base.InternalEventData
import com.selvoro.video.player.plugin.core.drawer.DrawerStyle
import io.meltaria.player.components.Core

/**
 * The drawer hidden while the media control is hidden or the user scrubs; its hint comes back
 * with the media control.
 */
internal class DrawerHiddenState(
    private val core: Core,
    private val drawerInteractionHandler: PlaybackController,
    private val drawerView: ConstraintLayout,
    hintSize: Int,
    private val drawerStyle: DrawerStyle,
    private val showCommand: () -> Unit,
    private val hideCommand: () -> Unit,
    private val drawerCallbacks: PlaybackCallbacks
) : DrawerState(hintSize), DrawerStateMachine {

    override fun onReset(): DrawerState = this

    override fun onShowing(): DrawerState =
        HideDrawerTransition(core, drawerInteractionHandler, drawerView, hintSize, drawerStyle, showCommand, hideCommand, drawerCallbacks)
            .animateDrawer()

    override fun onHiding(): DrawerState =
        ShowDrawerAnimator(core, drawerInteractionHandler, drawerView, hintSize, drawerStyle, showCommand, hideCommand, drawerCallbacks)
            .animate(::willShowDrawer, ::didShowDrawer)

    override fun onDismissed(): DrawerState =
        DrawerVisibleState(core, drawerInteractionHandler, drawerView, hintSize, drawerStyle, showCommand, hideCommand, drawerCallbacks)
            .animateDrawer(::willShowDrawer, ::didShowDrawer)

    override fun onOpened(): DrawerState = this

    override fun onClosed(): DrawerState = showHint()

    override fun onControlsChanged(isMediaControlVisible: Boolean, isScrubbing: Boolean): DrawerState =
        if (isMediaControlVisible && !isScrubbing) showHint() else this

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

    private fun showHint(): DrawerState =
        DrawerHintState(core, drawerInteractionHandler, drawerView, hintSize, drawerStyle, showCommand, hideCommand, drawerCallbacks)
            .animateDrawer(
                { core.trigger(InternalEvent.WILL_SHOW_DRAWER_HINT.value, bundleOf(InternalEventData.HINT_SIZE.value to hintSize)) },
                { core.trigger(InternalEvent.DID_SHOW_DRAWER_HINT.value) }
            )

    private fun willShowDrawer() {
        core.trigger(InternalEvent.WILL_SHOW_DRAWER.value)
    }

    private fun didShowDrawer() {
        core.trigger(InternalEvent.DID_SHOW_DRAWER.value)
        drawerCallbacks.onStart()
    }
}

/**
 * The drawer's content below the bottom edge, and its header and backgrounds hidden.
 */
internal fun ConstraintSet.hideDrawerViews() {
    clear(R.id.drawer_content, ConstraintSet.BOTTOM)
    connect(R.id.drawer_content, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
    setVisibility(R.id.drawer_content, View.INVISIBLE)
    setVisibility(R.id.drawer_header, View.INVISIBLE)
    setVisibility(R.id.drawer_gradient_background, View.INVISIBLE)
    setVisibility(R.id.drawer_solid_background, View.INVISIBLE)
}
