/*
 * Declares the lifecycle callbacks of a player plugin, including attaching it to a player and
 * core.
 */
package com.selvoro.video.player.internal

import io.meltaria.player.Player
import io.meltaria.player.components.Core

interface PlayerPluginLifecycle {
    fun onStart()
    fun onAttach(player: Player, core: Core)
    fun onStop()
    fun onPause()
    fun onDestroy()
}
