/*
 * Session request details: product, device, service ID and an authorization flag.
 */
package com.selvoro.globoid.crossauth

data class SessionRequestData(
        val productName: String,
        val deviceName: String,
        val serviceID: String,
        val authorized: Boolean,
)
