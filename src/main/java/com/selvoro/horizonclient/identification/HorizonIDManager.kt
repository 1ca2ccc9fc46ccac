/*
 * Collects identification tokens from TokenProviders. Each provider that is added is given a
 * callback, and the values it delivers are stored by type. toMap copies the stored tokens, and
 * isReady turns true once any token is stored. get builds one shared manager with a user-agent
 * provider and an advertising-id provider.
 */
package com.selvoro.horizonclient.identification

import android.content.Context
import android.os.Build
import com.selvoro.horizonclient.config.HorizonConfig
import com.selvoro.horizonclient.identification.provider.AdvertisingIDProvider
import com.selvoro.horizonclient.identification.provider.LoggedProvider
import com.selvoro.horizonclient.identification.provider.TokenCallback
import com.selvoro.horizonclient.identification.provider.TokenProvider
import com.selvoro.horizonclient.identification.provider.UserAgentProvider
import com.selvoro.horizonclient.identification.retriever.AdvertisingIDRetriever
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Keeps one provider per token type and the token each one has delivered; the tokens go out as
 * request headers, named by their type.
 */
class HorizonIDManager internal constructor() : IDManager {

    private val providers: MutableSet<TokenProvider> = CopyOnWriteArraySet()
    private val tokens: MutableMap<String, String> = ConcurrentHashMap()

    override fun addTokenProvider(provider: TokenProvider): Boolean {
        // A provider already in the set, judged by its equals, is rejected before onReady, so it
        // never gets a second callback.
        if (!providers.add(provider)) return false
        provider.onReady(object : TokenCallback {
            override fun onReady(type: String, value: String, publicValue: String?) {
                // A token that arrives after its provider was removed is dropped, so a late
                // delivery does not undo the removal. publicValue is not stored.
                if (providers.contains(provider)) tokens[type] = value
            }
        })
        return true
    }

    override fun removeTokenProvider(function: (TokenProvider) -> Boolean) {
        providers.filter(function).forEach { provider ->
            providers.remove(provider)
            // Tokens are removed under the type's tokenName. This matches only when the provider
            // delivered that same string as the type in onReady.
            tokens.remove(provider.getType().tokenName)
        }
    }

    override fun findTokenProvider(function: (TokenProvider) -> Boolean): TokenProvider? = providers.find(function)

    /**
     * Returns a copy, so later deliveries do not change what the caller holds.
     */
    override fun toMap(): Map<String, String> = HashMap(tokens)

    /**
     * Ready once any provider has delivered its token: the advertising id may never come.
     */
    override fun isReady(): Boolean = tokens.isNotEmpty()

    companion object {
        private const val HORIZON_CLIENT_VERSION = "1.0.0"
        private var instance: HorizonIDManager? = null

        @Synchronized
        fun get(context: Context, config: HorizonConfig): HorizonIDManager = instance ?: HorizonIDManager().apply {
            addTokenProvider(UserAgentProvider(context.packageName, Build.VERSION.SDK_INT, HORIZON_CLIENT_VERSION, Build.MODEL))
            addTokenProvider(config.advertisingId?.let { LoggedProvider(TokenType.ADVERTISING, it) }
                ?: AdvertisingIDProvider(AdvertisingIDRetriever(context.applicationContext ?: context)))
        }.also { instance = it }
    }
}
