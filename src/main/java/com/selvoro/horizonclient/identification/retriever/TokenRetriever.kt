/*
 * Interface pairing a Token listener, set through onReady, with a retrieve call.
 */
package com.selvoro.horizonclient.identification.retriever

import com.selvoro.horizonclient.model.Token

interface TokenRetriever {
    fun onReady(fn: (Token) -> Unit)
    fun retrieve()
}
