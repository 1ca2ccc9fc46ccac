/*
 * Models the fully open drawer as one state in a drawer state machine. Each transition returns the
 * next DrawerState. That is either this same object or a freshly built hidden, hint or
 * hide-transition state that receives the same dependencies. Before returning a new state, a
 * transition calls that state's animateDrawer with two lambdas: one fires the core's WILL_* events
 * before the animation, and the other fires DID_* events plus playback callbacks after it. This
 * class's own animateDrawer lays out the open drawer, anchored to the parent bottom.
 */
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

internal class DrawerVisibleState(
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
     * Moves to DrawerHiddenState. The hide event carries withInteraction=false, and the hint event
     * carries the hint size. When the animation ends, drawerCallbacks receives onPause and then
     * onStop.
     */
    override fun showHint(): DrawerState {
        return DrawerHiddenState(
            core, drawerInteractionHandler, drawerView,
            hintSize, drawerStyle, showCommand, hideCommand, drawerCallbacks
        ).animateDrawer(
            {
                core.trigger(
                    InternalEvent.WILL_HIDE_DRAWER.value,
                    bundleOf("withInteraction" to false)
                )
                core.trigger(
                    InternalEvent.WILL_SHOW_DRAWER_HINT.value,
                    bundleOf(InternalEventData.HINT_SIZE.value to hintSize)
                )
            },
            {
                core.trigger(InternalEvent.DID_HIDE_DRAWER.value)
                core.trigger(InternalEvent.DID_SHOW_DRAWER_HINT.value)
                drawerCallbacks.onPause()
                drawerCallbacks.onStop()
            }
        )
    }

    /**
     * Delegates to showWithHeaderAnimation, so restoring and showing the hint produce the same
     * transition and events.
     */
    override fun restoreHint(): DrawerState {
        return showWithHeaderAnimation()
    }

    /**
     * Unlike showHint, this targets DrawerHintState and sends WILL_HIDE_DRAWER without a
     * withInteraction bundle. Its hint event sets ANIMATE_MEDIA_CONTROL_BOTTOM_GUIDELINE to false
     * alongside the hint size.
     */
    override fun showWithHeaderAnimation(): DrawerState {
        return DrawerHintState(
            core, drawerInteractionHandler, drawerView,
            hintSize, drawerStyle, showCommand, hideCommand, drawerCallbacks
        ).animateDrawer(
            {
                core.trigger(InternalEvent.WILL_HIDE_DRAWER.value)
                core.trigger(
                    InternalEvent.WILL_SHOW_DRAWER_HINT.value,
                    bundleOf(
                        InternalEventData.HINT_SIZE.value to hintSize,
                        InternalEventData.ANIMATE_MEDIA_CONTROL_BOTTOM_GUIDELINE.value to false
                    )
                )
            },
            {
                core.trigger(InternalEvent.DID_HIDE_DRAWER.value)
                core.trigger(InternalEvent.DID_SHOW_DRAWER_HINT.value)
                drawerCallbacks.onPause()
                drawerCallbacks.onStop()
            }
        )
    }

    /**
     * The drawer is already open, so keeping state fires no events and runs no animation.
     */
    override fun keepState(): DrawerState {
        return this
    }

    override fun stayOpen(): DrawerState {
        return this
    }

    /**
     * While scrubbing, the open drawer collapses through showHint. Otherwise it stays open,
     * whatever isMediaControlVisible is.
     */
    override fun onScrubbingChanged(isMediaControlVisible: Boolean, isScrubbing: Boolean): DrawerState {
        return if (isScrubbing) showHint() else this
    }

    /**
     * Hiding calls only onPause afterwards, whereas both hint transitions also call onStop.
     */
    override fun hide(): DrawerState {
        return HideDrawerTransition(
            core, drawerInteractionHandler, drawerView,
            hintSize, drawerStyle, showCommand, hideCommand, drawerCallbacks
        ).animateDrawer(
            {
                core.trigger(InternalEvent.WILL_HIDE_DRAWER.value)
            },
            {
                core.trigger(InternalEvent.DID_HIDE_DRAWER.value)
                drawerCallbacks.onPause()
            }
        )
    }

    /**
     * The prepare step posts before to a Handler, stops drawerInteractionHandler and then runs
     * showCommand; the end step posts after. Handler() binds to the calling thread's Looper, so
     * the event lambdas run on a later turn of that thread's message loop rather than inside the
     * animation callbacks.
     */
    override fun animateDrawer(before: () -> Unit, after: () -> Unit): DrawerVisibleState {
        drawerView.animateConstraints(
            prepareCallback = {
                Handler().post(before)
                drawerInteractionHandler.stop()
                showCommand()
            },
            endCallback = {
                Handler().post(after)
            }) {
            // Clearing the top constraint, pinning the bottom to the parent bottom and using
            // WRAP_CONTENT height lets the content extend upward from the bottom edge to its full
            // size.
            clear(R.id.drawer_content, ConstraintSet.TOP)
            connect(
                R.id.drawer_content,
                ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
            )
            setVisibility(R.id.drawer_content, View.VISIBLE)
            // Only the PartialImmersion.NoHeader style shows the gradient background; every other
            // style shows the solid one, and the unused background is made INVISIBLE.
            if (drawerStyle is DrawerStyle.PartialImmersion.NoHeader) {
                setVisibility(R.id.drawer_gradient_background, View.VISIBLE)
                setVisibility(R.id.drawer_solid_background, View.INVISIBLE)
            } else {
                setVisibility(R.id.drawer_gradient_background, View.INVISIBLE)
                setVisibility(R.id.drawer_solid_background, View.VISIBLE)
            }
            // The header and its close button take their visibility from getHeaderBottomPadding,
            // while the title and separator take theirs from getHeaderTopPadding. Both values are
            // passed directly as visibility constants.
            setVisibility(R.id.drawer_header, drawerStyle.getHeaderBottomPadding())
            constrainHeight(R.id.drawer_content, ConstraintSet.WRAP_CONTENT)

            drawerView.setChildVisibility(
                id = R.id.drawer_header_close_button,
                visibility = drawerStyle.getHeaderBottomPadding()
            )
            drawerView.setChildVisibility(id = R.id.drawer_header_title, visibility = drawerStyle.getHeaderTopPadding())
            drawerView.setChildVisibility(id = R.id.drawer_header_separator, visibility = drawerStyle.getHeaderTopPadding())
        }
        return this
    }
}
