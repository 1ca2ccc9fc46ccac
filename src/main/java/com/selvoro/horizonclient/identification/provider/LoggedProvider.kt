/*
 * Wraps a fixed, caller-supplied value as an authenticated token that is ready as soon as it is
 * constructed.
 */
package com.selvoro.horizonclient.identification.provider

import com.selvoro.horizonclient.identification.TokenType
import com.selvoro.horizonclient.model.Token

class LoggedProvider(private val tokenType: TokenType, value: String) : TokenProvider() {

    private val logged = Token(tokenType.tokenName, value, null)

    /**
     * This runs after logged is initialised, so getValue works here. The queue is still empty, and
     * later onReady calls fire at once.
     */
    init {
        executeAll()
    }

    override fun getType() = tokenType

    override fun getValue() = logged

    override fun isAuthenticated() = true

    override fun isReady() = true
}
