/*
 * Creates an AndyVideoStreamPlayer for a container, with the callback that receives the loaded
 * URL.
 */
package com.selvoro.video.player.internal

import io.meltaria.player.components.Container

internal class UrlLoaderFactory {
    fun createLoader(
        container: Container,
        onUrlLoaded: (String) -> Unit
    ) = AndyVideoStreamPlayer(container, onUrlLoaded)
}
