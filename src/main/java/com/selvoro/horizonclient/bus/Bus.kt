/*
 * Contract for queueing an Event, optionally reporting the outcome through EventBusCallback.
 */
package com.selvoro.horizonclient.bus

import com.selvoro.horizonclient.model.Event

interface Bus {
  fun enqueue(event: Event, callback: EventBusCallback? = null)
}
