/*
 * Declares an event that adds nothing beyond what BaseEvent defines.
 */
package com.selvoro.video.player.internal

internal class NoOpEvent : BaseEvent()
