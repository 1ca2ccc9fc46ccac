/*
 * Holds a player id, a random UUID string fixed per instance.
 */
package io.meltaria.player.utils

import java.util.UUID

internal class Environment {
    val playerId: String = UUID.randomUUID().toString()
}
