/*
 * Base for plugins attached to the core, exposing that core to subclasses as core.
 */
package io.meltaria.player.plugin.core

import io.meltaria.player.components.Core
import io.meltaria.player.plugin.Plugin

open class CorePlugin(val core: Core, name: String) : Plugin(core, name)
