package io.meltaria.player.base

/**
 * Implemented by the companions of plugins and playbacks: the name they are registered under.
 */
interface NamedType {
    val name: String
}
