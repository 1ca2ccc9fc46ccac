package com.selvoro.video.player.plugin.control.skipButton.stateMachine

import com.selvoro.video.player.internal.PlayerStateMachine
import com.selvoro.video.player.plugin.control.skipButton.SkipButtonView

/**
 * Decides where the skip button is and whether it shows. It shows in the first seconds of its
 * cuepoint range, and in the rest of the range only with the media control; never while the user
 * scrubs or a modal panel is open. It sits at the top while the media control shows.
 */
internal class SkipButtonStateMachine(private val view: SkipButtonView) : PlayerStateMachine {

    private enum class Range { OUTSIDE, IN, ATTACHED }

    private var range = Range.OUTSIDE
    private var mediaControlShown = false
    private var suppressed = false
    private var shown = false
    private var atTop = false

    fun reset() {
        range = Range.OUTSIDE
        suppressed = false
        shown = false
        view.hide(false)
        if (atTop != mediaControlShown) moveTo(top = mediaControlShown, animated = false)
    }

    fun advanceToTopShown() {
        mediaControlShown = true
        update()
    }

    fun advanceToBottomHidden() {
        mediaControlShown = false
        update()
    }

    fun advanceToHidden() {
        suppressed = true
        update()
    }

    fun advanceToTopHidden() {
        suppressed = false
        update()
    }

    fun advanceToShownFromHidden() {
        update()
    }

    fun advanceToFadingFromShown() {
        suppressed = true
        update()
    }

    fun advanceToHiddenFromFading() {
        suppressed = false
        update()
    }

    override fun onInTimeRange() {
        range = Range.IN
        update()
    }

    override fun onAttachedTimeRange() {
        range = Range.ATTACHED
        update()
    }

    override fun onOutsideTimeRange() {
        range = Range.OUTSIDE
        update()
    }

    private fun update() {
        if (atTop != mediaControlShown) moveTo(top = mediaControlShown, animated = true)
        val shouldShow = !suppressed && (range == Range.IN || (range == Range.ATTACHED && mediaControlShown))
        if (shouldShow != shown) {
            shown = shouldShow
            if (shouldShow) view.show(true) else view.hide(true)
        }
    }

    private fun moveTo(top: Boolean, animated: Boolean) {
        atTop = top
        if (top) view.moveToTop(animated) else view.moveToBottom(animated)
    }
}
