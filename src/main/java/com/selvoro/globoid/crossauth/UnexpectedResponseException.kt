/*
 * Raised for unrecognized responses; the no-argument form attaches an empty Exception as cause.
 */
package com.selvoro.globoid.crossauth

class UnexpectedResponseException(e: Exception?) : Exception("Unexpected response", e) {
    constructor(): this(Exception())
}
