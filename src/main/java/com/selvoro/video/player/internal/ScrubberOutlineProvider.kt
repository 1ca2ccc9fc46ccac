package com.selvoro.video.player.internal

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * A round outline for the seek bar's scrubber.
 */
internal class ScrubberOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setOval(0, 0, view.width, view.height)
    }
}
