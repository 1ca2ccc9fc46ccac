/*
 * Detaches a view from its parent, and does nothing when the parent isn't a ViewGroup.
 */
package com.selvoro.video.player.util

import android.view.View
import android.view.ViewGroup

fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}
