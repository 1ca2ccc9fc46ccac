/*
 * Animates a view's rotation from a given angle to a target angle with a medium-bouncy,
 * low-stiffness spring.
 */
package com.selvoro.video.player.internal

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

internal class RotationAnimator {
    fun animateRotation(view: View, rotateFrom: Float, rotateTo: Float) {
        // Each call builds and starts a fresh SpringAnimation and keeps no reference to it, so an
        // animation already running is not cancelled here.
        SpringForce(rotateTo)
            .setDampingRatio(SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY)
            .setStiffness(SpringForce.STIFFNESS_LOW)
            .also { spring ->
                SpringAnimation(view, DynamicAnimation.ROTATION)
                    .setStartValue(rotateFrom)
                    .setSpring(spring)
                    .start()
            }
    }
}
