/*
 * Failure handed to callbacks and logs: a message with an optional cause.
 */
package com.selvoro.horizonclient.exceptions

class HorizonClientError(val message: String, val exception: Throwable? = null)
