package io.meltaria.player.extensions

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.annotation.AnimRes
import androidx.annotation.DimenRes
import io.meltaria.player.base.BaseObject

/**
 * Runs the animation resource on this view and calls onEnd when it ends; returns the animation.
 */
fun View.animate(@AnimRes animation: Int, onEnd: (() -> Unit)? = null): Animation {
    val anim = AnimationUtils.loadAnimation(context, animation)
    anim.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}
        override fun onAnimationRepeat(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation?) {
            onEnd?.invoke()
        }
    })
    startAnimation(anim)
    return anim
}

fun @receiver:DimenRes Int.inPixels(): Float = BaseObject.applicationContext.resources.getDimension(this)

fun @receiver:DimenRes Int.inRoundedPixels(): Int = BaseObject.applicationContext.resources.getDimensionPixelSize(this)
