/*
 * Subclass of BaseComponent that declares no members of its own.
 */
package com.selvoro.video.player.internal

class EmptyComponent : BaseComponent()
