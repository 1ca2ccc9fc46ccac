/*
 * Callback with one hook for a queued event and one for an error.
 */
package com.selvoro.horizonclient.bus

interface EventBusCallback {
    fun onQueued()
    fun onError()
}
