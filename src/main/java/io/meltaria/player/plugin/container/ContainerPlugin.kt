/*
 * Gives a plugin that lives on a container direct access to that container and to its shared data.
 */
package io.meltaria.player.plugin.container

import io.meltaria.player.components.Container
import io.meltaria.player.plugin.Plugin
import io.meltaria.player.shared.SharedData

open class ContainerPlugin(val container: Container, name: String) : Plugin(container, name) {

    val sharedData: SharedData
        get() = container.sharedData
}
