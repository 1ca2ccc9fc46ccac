/*
 * Base for token sources that queues TokenCallbacks until the value is ready. Subclasses call
 * executeAll when the value becomes available, and onReady also flushes right away if the provider
 * is already ready.
 */
package com.selvoro.horizonclient.identification.provider

import com.selvoro.horizonclient.config.HorizonConfig
import com.selvoro.horizonclient.identification.TokenType
import com.selvoro.horizonclient.model.Token

import java.util.concurrent.ArrayBlockingQueue

abstract class TokenProvider {

    private val callbackStack: ArrayBlockingQueue<TokenCallback> = ArrayBlockingQueue(HorizonConfig.HORIZON_CALLBACK_STACK_LIMIT)

    abstract fun getType(): TokenType
    abstract fun getValue(): Token
    abstract fun isAuthenticated(): Boolean
    abstract fun isReady(): Boolean

    /**
     * offer silently drops the callback when HORIZON_CALLBACK_STACK_LIMIT callbacks are already
     * queued.
     */
    fun onReady(tokenCallback: TokenCallback) {
        callbackStack.offer(tokenCallback)
        if (isReady()) {
            executeAll()
        }
    }

    protected fun executeAll() {
        val value = getValue()
        while (!callbackStack.isEmpty()) {
            callbackStack.poll()?.onReady(value.type, value.value, value.publicValue)
        }
    }

    /**
     * Providers compare by TokenType alone, so any two GLBID providers are equal; hashCode agrees
     * because it hashes that type's tokenName.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is TokenProvider) {
            return this.getType() == other.getType()
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return this.getType().tokenName.hashCode()
    }
}
