/*
 * Exception whose message names the provider that is not ready.
 */
package com.selvoro.horizonclient.identification.provider

class TokenProviderNotReadyException(providerName: String) : Exception("$providerName is not ready")
