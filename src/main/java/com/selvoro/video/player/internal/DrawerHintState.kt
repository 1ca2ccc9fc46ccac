/*
 * Represents the drawer while only its hint shows: the content's top is pinned to a guideline set
 * hintSize pixels above the bottom edge. Each transition method builds the next state from the
 * same constructor arguments, runs that state's animate and returns what it returns. remainShown
 * and remainHidden stay in this state. Most transitions fire WILL_ and DID_ drawer events on core.
 * After the DID_ events, drawerCallbacks.onResume is called, and onStart follows when the full
 * drawer opens.
 */
package com.selvoro.video.player.internal

import android.os.Handler
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.selvoro.video.player.R
import com.selvoro.video.player.base.InternalEvent
import com.selvoro.video.player.plugin.core.drawer.DrawerStyle
import io.meltaria.player.components.Core

class DrawerHintState(
    private val core: Core,
    private val drawerInteractionHandler: PlaybackController,
    private val drawerView: ConstraintLayout,
    hintSize: Int,
    private val drawerStyle: DrawerStyle,
    private val showCommand: () -> Unit,
    private val hideCommand: () -> Unit,
    private val drawerCallbacks: PlaybackCallbacks
) : DrawerState(hintSize), DrawerStateMachine {

    override fun updateVisibility(isMediaControlVisible: Boolean, isScrubbing: Boolean): DrawerState {
        // The hint stays only while controls are visible and no scrub is running. For example,
        // visible controls with scrubbing true, or hidden controls, both lead to hideDrawer.
        return if (isMediaControlVisible && !isScrubbing) this else hideDrawer()
    }

    override fun animate(before: () -> Unit, after: () -> Unit): DrawerState {
        // Before is posted to a Handler on the current thread's looper, so it runs after pause and
        // showCommand rather than ahead of them. The target layout puts the content top on the
        // guideline and the header just above it, and shows the content while the gradient is
        // hidden. Header and solid background become INVISIBLE for PartialImmersion but GONE
        // otherwise, so only the latter frees their space.
        ConstraintAnimations.animate(
            view = drawerView,
            animate = {
                Handler().post(InvokeBeforeRunnable(before))
                drawerInteractionHandler.pause()
                showCommand()
            },
            animated = {
                Handler().post(InvokeAfterRunnable(after))
            },
            constraints = {
                clear(R.id.drawer_content, ConstraintSet.BOTTOM)
                clear(R.id.drawer_header, ConstraintSet.TOP)

                connect(
                    R.id.drawer_content, ConstraintSet.TOP,
                    R.id.drawer_hint_guideline, ConstraintSet.TOP
                )

                connect(
                    R.id.drawer_header, ConstraintSet.BOTTOM,
                    R.id.drawer_content, ConstraintSet.TOP
                )

                setGuidelineEnd(R.id.drawer_hint_guideline, hintSize)

                setVisibility(R.id.drawer_content, ConstraintSet.VISIBLE)
                setVisibility(R.id.drawer_gradient_background, ConstraintSet.INVISIBLE)
                setVisibility(R.id.drawer_header, if (drawerStyle is DrawerStyle.PartialImmersion) ConstraintSet.INVISIBLE else ConstraintSet.GONE)
                setVisibility(R.id.drawer_solid_background, if (drawerStyle is DrawerStyle.PartialImmersion) ConstraintSet.INVISIBLE else ConstraintSet.GONE)
                constrainHeight(R.id.drawer_content, ConstraintSet.WRAP_CONTENT)

                drawerView.setChildVisibility(R.id.drawer_header_close_button, getHeaderBottomPadding(drawerStyle))
                drawerView.setChildVisibility(R.id.drawer_header_title, getHeaderTopPadding(drawerStyle))
                drawerView.setChildVisibility(R.id.drawer_header_separator, getHeaderTopPadding(drawerStyle))
            }
        )

        // The hint state itself is returned, so calling animate never changes state.
        return this
    }

    /**
     * Delegates to HideDrawerTransition, with WILL_HIDE_DRAWER_HINT fired before the animation and
     * DID_HIDE_DRAWER_HINT after it.
     */
    override fun hideDrawerHint() =
        HideDrawerTransition(core, drawerInteractionHandler, drawerView, hintSize, drawerStyle, showCommand, hideCommand, drawerCallbacks).animate(
            {
                core.trigger(InternalEvent.WILL_HIDE_DRAWER_HINT.value)
            },
            {
                core.trigger(InternalEvent.DID_HIDE_DRAWER_HINT.value)
                // Called only after the DID event has been triggered.
                drawerCallbacks.onResume()
            }
        )

    /**
     * Moves from hint to full drawer through ShowDrawerAnimator, firing the hint-hide and
     * drawer-show events as pairs.
     */
    override fun showDrawerHint(): DrawerState {
        return ShowDrawerAnimator(
            core,
            drawerInteractionHandler,
            drawerView,
            hintSize,
            drawerStyle,
            showCommand,
            hideCommand,
            drawerCallbacks
        ).animate(
            {
                core.trigger(InternalEvent.WILL_HIDE_DRAWER_HINT.value)
                core.trigger(InternalEvent.WILL_SHOW_DRAWER.value)
            },
            {
                core.trigger(InternalEvent.DID_HIDE_DRAWER_HINT.value)
                core.trigger(InternalEvent.DID_SHOW_DRAWER.value)
                drawerCallbacks.onResume()
                // onStart follows onResume, the same order as in showFromHint.
                drawerCallbacks.onStart()
            })
    }

    /**
     * Unlike the other transitions, no events fire here and animate takes no callbacks.
     */
    override fun hideDrawer(): DrawerState =
        DrawerHiddenState(
            core,
            drawerInteractionHandler,
            drawerView,
            hintSize,
            drawerStyle,
            showCommand,
            hideCommand,
            drawerCallbacks
        ).animate()

    override fun remainShown() = this

    /**
     * Fires the same events in the same callback order as showDrawerHint, but the animation comes
     * from DrawerVisibleState.
     */
    override fun showFromHint():DrawerState {
        return DrawerVisibleState(
            core,
            drawerInteractionHandler,
            drawerView,
            hintSize,
            drawerStyle,
            showCommand,
            hideCommand,
            drawerCallbacks
        ).animate(
            {
                core.trigger(InternalEvent.WILL_HIDE_DRAWER_HINT.value)
                core.trigger(InternalEvent.WILL_SHOW_DRAWER.value)
            },
            {
                core.trigger(InternalEvent.DID_HIDE_DRAWER_HINT.value)
                core.trigger(InternalEvent.DID_SHOW_DRAWER.value)
                drawerCallbacks.onResume()
                drawerCallbacks.onStart()
            })
    }

    /**
     * Also returns the hint state unchanged.
     */
    override fun remainHidden() = this

}
