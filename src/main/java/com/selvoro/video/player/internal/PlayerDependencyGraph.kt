/*
 * Maps each type callers look up to a factory lambda; a caller gets an instance by invoking the
 * factory stored under the type it asks for.
 */
package com.selvoro.video.player.internal

import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.selvoro.video.player.di.DependencyGraph
import com.selvoro.video.player.network.HttpClient2
import com.selvoro.video.player.util.ResolutionUtil
import io.meltaria.player.base.BaseObject
import kotlin.reflect.KClass

/**
 * The graph the ServiceLoader finds (META-INF/services). The video session client is built once,
 * against the production hosts; every other lookup builds a new instance.
 */
internal class PlayerDependencyGraph : DependencyGraph {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first lookups still build one client.
     */
    private val apiClient: ApiClient by lazy {
        ServiceFactory().createApiClient(
            Environment.PRODUCTION.environmentLib,
            UserAgentProvider(BaseObject.applicationContext).userAgent
        )
    }

    override val dependencies: Map<KClass<*>, () -> Any> = mapOf(
        ApiClient::class to { apiClient },
        UrlConfig::class to { TvDeviceInfo() },
        PlatformInfo::class to {
            object : PlatformInfo {
                /**
                 * Computed when each PlatformInfo object is created, that is once per lookup.
                 */
                override val platform = ResolutionUtil(BaseObject.applicationContext).playerType()
            }
        },
        CoroutineDispatchers::class to { DispatcherProvider() },
        LastSessionIdStore::class to { LastSessionIdStore },
        HttpClient2::class to { HttpClient2() },
        RepeatingTimer::class to { PeriodicTimer() },
        AdTagUrlBuilder::class to { AdTagUrlBuilder() },
        DaiAdsLoader::class to {
            // The SDK factory is fetched once per lookup and used both as the loader's factory and
            // to create fresh settings for that loader.
            val imaSdkFactory = ImaSdkFactory.getInstance()
            DaiAdsLoader(
                BaseObject.applicationContext,
                UrlLoaderFactory(),
                ImaDisplayContainerFactory(),
                imaSdkFactory,
                imaSdkFactory.createImaSdkSettings()
            )
        }
    )
}
