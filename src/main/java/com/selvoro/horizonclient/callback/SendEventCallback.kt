/*
 * Reports each sent Event's outcome: success, or failure with a HorizonClientError.
 */
package com.selvoro.horizonclient.callback

import com.selvoro.horizonclient.exceptions.HorizonClientError
import com.selvoro.horizonclient.model.Event

interface SendEventCallback {
    fun onSuccess(event: Event)
    fun onFailure(event: Event, error: HorizonClientError)
}
