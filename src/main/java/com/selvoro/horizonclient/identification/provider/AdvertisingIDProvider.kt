/*
 * Holds an advertising ID delivered asynchronously by a TokenRetriever. The init block registers
 * the retriever callback before starting retrieval. When the callback stores the token, executeAll
 * flushes any callbacks queued through onReady.
 */
package com.selvoro.horizonclient.identification.provider

import com.selvoro.horizonclient.identification.TokenType
import com.selvoro.horizonclient.identification.retriever.TokenRetriever
import com.selvoro.horizonclient.model.Token

class AdvertisingIDProvider(retriever: TokenRetriever) : TokenProvider() {
    lateinit var advertisingID: Token

    init {
        retriever.onReady { token ->
            advertisingID = token
            executeAll()
        }
        retriever.retrieve()
    }

    override fun getType(): TokenType = TokenType.ADVERTISING

    /**
     * This throws until the retriever callback has run, and that callback may never run.
     */
    override fun getValue(): Token {
        if (!isReady()) {
            throw TokenProviderNotReadyException(this::class.java.simpleName)
        }
        return advertisingID
    }

    /**
     * Readiness is true only once the retriever callback has assigned the lateinit field.
     */
    override fun isReady() = ::advertisingID.isInitialized

    override fun isAuthenticated() = false
}
