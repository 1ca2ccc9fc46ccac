package com.selvoro.video.player.internal

import com.selvoro.video.player.base.InternalEvent
import com.google.android.exoplayer2.ForwardingPlayer
import com.google.android.exoplayer2.Player
import io.meltaria.player.components.Core

/**
 * Routes play, pause and stop commands to the Meltaria core as events instead of to the wrapped
 * player.
 */
internal class CommandForwardingPlayer(
    private val core: Core?,
    player: Player
) : ForwardingPlayer(player) {

    /**
     * The wrapped player is not called; with a null core the command is dropped.
     */
    override fun pause() {
        core?.trigger(InternalEvent.DID_RECEIVE_PAUSE_COMMAND.value)
    }

    override fun play() {
        core?.trigger(InternalEvent.DID_RECEIVE_PLAY_COMMAND.value)
    }

    override fun stop() {
        core?.trigger(InternalEvent.DID_RECEIVE_STOP_COMMAND.value)
    }
}
