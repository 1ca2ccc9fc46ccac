/*
 * Wraps a ConstraintSet change in an AutoTransition so the layout's children move from their old
 * constraints to the new ones, or applies the change directly through updateConstraints.
 */
package com.selvoro.video.player.internal

import android.transition.AutoTransition
import android.transition.Transition
import android.transition.TransitionManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

/**
 * Moves a ConstraintLayout's children to new constraints with an animated transition: animate
 * runs before the change, animated once the transition ends.
 */
internal object ConstraintAnimations {
    private const val DURATION = 300L

    fun animate(view: ConstraintLayout, animate: () -> Unit, animated: () -> Unit, constraints: ConstraintSet.() -> Unit) {
        val transition = AutoTransition().setDuration(DURATION).addListener(object : Transition.TransitionListener {
            // Runs only when the transition ends; a cancelled transition never calls it.
            override fun onTransitionEnd(transition: Transition) = animated()
            override fun onTransitionStart(transition: Transition) = Unit
            override fun onTransitionCancel(transition: Transition) = Unit
            override fun onTransitionPause(transition: Transition) = Unit
            override fun onTransitionResume(transition: Transition) = Unit
        })
        animate()
        // Must come after animate() and before the constraint change: the transition records the
        // current layout as its start, so changes made afterwards are animated and changes made
        // before are not.
        TransitionManager.beginDelayedTransition(view, transition)
        view.updateConstraints(constraints)
    }
}

internal fun ConstraintLayout.animateConstraints(
    prepareCallback: () -> Unit,
    endCallback: () -> Unit,
    constraints: ConstraintSet.() -> Unit
) = ConstraintAnimations.animate(this, prepareCallback, endCallback, constraints)

/**
 * Applies the constraints at once, without an animation.
 */
internal fun ConstraintLayout.updateConstraints(constraints: ConstraintSet.() -> Unit) {
    ConstraintSet().apply {
        // Starting from a copy of the layout's current constraints keeps every constraint the
        // block does not touch.
        clone(this@updateConstraints)
        constraints()
    }.applyTo(this)
}
