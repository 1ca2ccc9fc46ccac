/*
 * Creates IMA SDK stream display containers through an instance method, so callers hold a factory
 * object rather than calling the SDK directly.
 */
package com.selvoro.video.player.internal

import android.widget.FrameLayout
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer

/**
 * Centralizes ImaSdk objects creation.
 */
internal class ImaDisplayContainerFactory {

    /**
     * The SDK call takes the frame layout first and the player second, the reverse of this
     * method's order.
     */
    fun createDisplayContainer(videoStreamPlayer: VideoStreamPlayer,
                               frameLayout: FrameLayout): StreamDisplayContainer =
            ImaSdkFactory.createStreamDisplayContainer(frameLayout, videoStreamPlayer)
}
