package com.selvoro.video.player.internal

import com.selvoro.video.player.PlayerOption
import io.meltaria.player.components.Container

/**
 * The extra GA parameters that the app passes in the container's options.
 */
internal object ContainerParams {
    @Suppress("UNCHECKED_CAST")
    fun of(container: Container): Map<String, String>? =
        (container.options[PlayerOption.GA_EXTRAS.value] as? Map<*, *>)
            ?.filter { (key, value) -> key is String && value is String } as? Map<String, String>
}
