/*
 * Listener notified that the client is ready, or of a HorizonClientError.
 */
package com.selvoro.horizonclient.callback

import com.selvoro.horizonclient.exceptions.HorizonClientError

interface HorizonClientStateCallback {
    fun onReady()
    fun onError(error: HorizonClientError)
}
