/*
 * Receives a token's type, value and optional public value from a provider.
 */
package com.selvoro.horizonclient.identification.provider

interface TokenCallback {
    fun onReady(type: String, value: String, publicValue: String?)
}
