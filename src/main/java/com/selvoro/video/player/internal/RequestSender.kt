/*
 * Declares one suspending call that sends a request built from cookies, parameters and a type.
 */
package com.selvoro.video.player.internal

interface RequestSender {
  suspend fun sendRequest(cookies: String?, params: Map<String, Any?>, requestType: String)
}
