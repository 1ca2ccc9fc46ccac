/*
 * Collects three event names, one player event and two poster events, in a mutable set.
 */
package com.selvoro.video.player.events

import com.selvoro.video.player.base.PlayerEvent
import io.meltaria.player.base.Event

class PlayerEventSet {
	val eventNames: MutableSet<String> = mutableSetOf(
		PlayerEvent.AUTHORIZED.value,
		Event.DID_UPDATE_POSTER.value,
		Event.REQUEST_POSTER_UPDATE.value
	)
}
