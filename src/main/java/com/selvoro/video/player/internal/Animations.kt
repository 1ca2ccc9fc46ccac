/*
 * Inflates animator resources with BaseObject.applicationContext, so that context must be set
 * before any call, binds them to views and starts them at once, either as one AnimatorSet or
 * singly. Both starters attach a listener that forwards only the end event, which Android also
 * sends after a cancel. The rotation helper instead returns an animator that is not started.
 */
package com.selvoro.video.player.internal

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.Interpolator
import androidx.annotation.AnimatorRes
import io.meltaria.player.base.BaseObject

@Suppress("NOTHING_TO_INLINE")
internal inline fun List<Pair<Int, View>>.playAnimatorsTogether(
    noinline onEnd: (Animator) -> Unit = {}
): AnimatorSet {
    // Each pair is (animator resource id, target view); because all play together, list order does
    // not affect timing.
    val animators = map { (resId, view) ->
        AnimatorInflater.loadAnimator(BaseObject.applicationContext, resId).apply {
            setTarget(view)
        }
    }

    return AnimatorSet().apply {
        playTogether(animators)
        addListener(object : Animator.AnimatorListener {

            override fun onAnimationEnd(animation: Animator) {
                onEnd(animation)
            }

            override fun onAnimationCancel(animation: Animator) = Unit
            override fun onAnimationRepeat(animation: Animator) = Unit
            override fun onAnimationStart(animation: Animator) = Unit
        })
        // The set is already running when returned, so the caller can only cancel or observe it.
        start()
    }
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun View.createRotationAnimator(
    startAngle: Float, endAngle: Float, interpolator: Interpolator?
) = ObjectAnimator().apply {
    target = this@createRotationAnimator
    propertyName = "rotation"
    this.interpolator = interpolator
    // Rotation is in degrees: for example, 0 to 360 gives one full turn in 600 ms, and the caller
    // must call start().
    duration = 600
    setFloatValues(startAngle, endAngle)
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun View.startAnimator(
    @AnimatorRes animatorRes: Int,
    noinline onEnd: (Animator) -> Unit = {}
) {

    val animator = AnimatorInflater.loadAnimator(
        BaseObject.applicationContext,
        animatorRes
    ).also {
        it.setTarget(this)
    }

    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationCancel(animator: Animator) = Unit
        override fun onAnimationEnd(animator: Animator) {
            onEnd(animator)
        }

        override fun onAnimationRepeat(animator: Animator) = Unit
        override fun onAnimationStart(animator: Animator) = Unit

    })

    animator.start()
}
