package com.selvoro.video.player.plugin.control.skipButton

import com.selvoro.video.player.internal.ShowHideable

/**
 * A skip button: it shows and hides, and sits at the bottom or, above the media control, at the
 * top.
 */
internal interface SkipButtonView : ShowHideable {
    fun moveToTop(animated: Boolean)
    fun moveToBottom(animated: Boolean)
}
