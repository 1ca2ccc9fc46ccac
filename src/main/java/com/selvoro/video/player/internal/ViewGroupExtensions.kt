/*
 * Recursively sets isEnabled on every descendant view, depth first, leaving the ViewGroup itself
 * unchanged.
 */
package com.selvoro.video.player.internal

import android.view.ViewGroup

internal fun ViewGroup.disableChildViews() {
    repeat(childCount) {
        val child = getChildAt(it)
        child.isEnabled = false
        if (child is ViewGroup) {
            child.disableChildViews()
        }
    }
}

/**
 * Mirrors disableChildViews: each child group is set before its own children.
 */
internal fun ViewGroup.enableChildViews() {
    repeat(childCount) {
        val child = getChildAt(it)
        child.isEnabled = true
        if (child is ViewGroup) {
            child.enableChildViews()
        }
    }
}
