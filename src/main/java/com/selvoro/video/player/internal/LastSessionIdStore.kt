/*
 * Holds the most recent session id in one process-wide mutable slot, null until set.
 */
package com.selvoro.video.player.internal

internal object LastSessionIdStore {
    var lastSessionId: String? = null
}
