package com.selvoro.horizonclient.bus

import com.selvoro.horizonclient.model.InternalEvent

interface Bus {
  /**
   * The callback is optional, so fire-and-forget enqueueing is allowed.
   */
  fun enqueue(event: InternalEvent, callback: EventBusCallback? = null)
}
