/*
 * View helpers for starting animations, fading only between VISIBLE and INVISIBLE, and detaching
 * from a parent.
 */
package com.selvoro.video.player.internal

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.selvoro.video.player.R
import io.meltaria.player.extensions.animate

/**
 * Disables the view during the animation (a ViewGroup calls disableChildViews instead) and
 * re-enables it before running onAnimationEnd. Returns the animation now attached to the view.
 */
fun View.startAnimationWithEndAction(res: Int, onAnimationEnd: () -> Unit = {}): Animation {
    val view = this
    val animation = AnimationUtils.loadAnimation(view.context, res)
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            if (view is ViewGroup) {
                view.disableChildViews()
            } else {
                view.isEnabled = false
            }
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            if (view is ViewGroup) {
                view.enableChildViews()
            } else {
                view.isEnabled = true
            }
            onAnimationEnd.invoke()
        }
    })
    view.startAnimation(animation)

    return view.animation
}

fun View.fadeInIfInvisible() {
    // Acts only on INVISIBLE, so GONE views are left alone. It also skips a view that is
    // mid-animation, which avoids stacking fades.
    if (visibility == View.INVISIBLE && !isAnimating()) {
        animate(R.anim.anim_default_fade_in) {
            visibility = View.VISIBLE
        }
    }
}

/**
 * id must exist under this view; a missing id throws on the assignment.
 */
fun View.setChildVisibility(id: Int, visibility: Int) {
    val view = findViewById<View>(id)
    view.visibility = visibility
}

fun View.fadeOutIfVisible() {
    if (visibility == View.VISIBLE && !isAnimating()) {
        animate(R.anim.anim_default_fade_out) {
            visibility = View.INVISIBLE
        }
    }
}

/**
 * True only between the start and end of the attached animation. A view that has no animation, or
 * whose animation has not started, returns false.
 */
fun View.isAnimating() = animation != null &&
        animation.hasStarted() &&
        !animation.hasEnded()

/**
 * Does nothing when the parent is null or is not a ViewGroup.
 */
fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}
