/*
 * Builds a User-Agent string from app, API level, client version and device model, and exposes it
 * as an always-ready token.
 */
package com.selvoro.horizonclient.identification.provider

import com.selvoro.horizonclient.identification.TokenType
import com.selvoro.horizonclient.model.Token

class UserAgentProvider(
    packageName: String,
    androidVersion: Int,
    horizonClientVersion: String,
    deviceModel: String
) : TokenProvider() {
    val token: Token
    init {
        // For example, the inputs app.demo, 33, 1.0 and X1 give "Mobile App: app.demo - Android
        // API 33 - HorizonClient 1.0 - Device Model: X1".
        val userAgentString  = "Mobile App: $packageName - Android API $androidVersion - HorizonClient $horizonClientVersion - Device Model: $deviceModel"
        token = Token(TokenType.USERAGENT.tokenName, userAgentString, userAgentString)
        executeAll()
    }

    override fun getType(): TokenType = TokenType.USERAGENT

    override fun getValue(): Token = token

    override fun isAuthenticated() = false

    override fun isReady() = true
}
