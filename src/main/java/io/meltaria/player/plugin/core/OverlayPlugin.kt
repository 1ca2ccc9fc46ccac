package io.meltaria.player.plugin.core

import io.meltaria.player.components.Core

/**
 * A UI core plugin laid over everything else, the media control included.
 */
abstract class OverlayPlugin(core: Core, name: String) : UICorePlugin(core, name)
