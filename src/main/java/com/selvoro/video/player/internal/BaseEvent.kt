/*
 * An empty internal abstract base class with no members to inherit.
 */
package com.selvoro.video.player.internal

internal abstract class BaseEvent
