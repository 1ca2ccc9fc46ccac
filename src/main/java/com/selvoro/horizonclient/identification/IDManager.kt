/*
 * Contract for a registry of TokenProvider objects that adds, removes and looks up providers by
 * predicate, exports a string map and reports readiness.
 */
package com.selvoro.horizonclient.identification

import com.selvoro.horizonclient.identification.provider.TokenProvider

interface IDManager {
    fun addTokenProvider(provider: TokenProvider): Boolean
    fun removeTokenProvider(function: (TokenProvider) -> Boolean)
    fun findTokenProvider(function: (TokenProvider) -> Boolean): TokenProvider?
    fun toMap(): Map<String, String>
    fun isReady(): Boolean
}
