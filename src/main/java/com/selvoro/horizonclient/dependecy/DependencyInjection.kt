/*
 * Wires the client's objects by hand: provideHorizonClient builds a HorizonClient from a schema
 * provider, an event bus, a JSON schema validator and the logger, each built by the private
 * factories below. Only the logger is one shared instance. Every call creates new storage objects,
 * tickers, validators and REST clients, so the schema provider and the event bus each get their
 * own OkHttp client. The ID manager is the exception and comes from HorizonIDManager.get. The
 * onReady callback reaches only the schema provider.
 */
package com.selvoro.horizonclient.dependecy

import android.content.Context

import com.selvoro.horizonclient.HorizonClient
import com.selvoro.horizonclient.Log.HorizonLogger
import com.selvoro.horizonclient.Log.Logger
import com.selvoro.horizonclient.bus.Bus
import com.selvoro.horizonclient.bus.EventBus
import com.selvoro.horizonclient.callback.HorizonClientStateCallback
import com.selvoro.horizonclient.config.HorizonConfig
import com.selvoro.horizonclient.identification.HorizonIDManager
import com.selvoro.horizonclient.network.OkHttpRestClient
import com.selvoro.horizonclient.network.RestClient
import com.selvoro.horizonclient.schema.JSONSchemaValidator
import com.selvoro.horizonclient.schema.Provider
import com.selvoro.horizonclient.schema.SchemaProvider
import com.selvoro.horizonclient.schema.SchemaValidator
import com.selvoro.horizonclient.storage.EventsRepository
import com.selvoro.horizonclient.storage.FileStorage
import com.selvoro.horizonclient.ticker.AndroidTicker

import okhttp3.OkHttpClient

object DependencyInjection {
    /**
     * Created once with this object, so every component shares the same HorizonLogger.
     */
    private val logger = HorizonLogger()
    fun provideLogger(): Logger = logger
    private fun provideSchemaValidator(): SchemaValidator = JSONSchemaValidator()

    private fun provideRestClient(): RestClient {
        val client = OkHttpClient.Builder().build()
        return OkHttpRestClient(client)
    }

    /**
     * Backs the repository with a FileStorage under ACTIONS_FILENAME and passes it
     * EVENTS_BUFFER_SIZE, which is 8000.
     */
    private fun provideEventRepository(context: Context): EventsRepository {
        return EventsRepository(
                FileStorage(context, HorizonConfig.ACTIONS_FILENAME),
                HorizonConfig.EVENTS_BUFFER_SIZE
        )
    }

    /**
     * Schemas get their own FileStorage under SCHEMAS_FILENAME, separate from the event file.
     * onReady is forwarded unchanged, possibly null, as schemaLoadReadyCallback.
     */
    private fun provideSchemaProvider(
            context: Context,
            horizonConfig: HorizonConfig,
            onReady: HorizonClientStateCallback?
    ): Provider {
        return SchemaProvider(
                storage = FileStorage(context,
                        HorizonConfig.SCHEMAS_FILENAME),
                ticker = AndroidTicker(),
                restClient = provideRestClient(),
                config = horizonConfig,
                logger = provideLogger(),
                schemaLoadReadyCallback = onReady
        )
    }

    private fun provideIDManager(context: Context, config: HorizonConfig): HorizonIDManager {
        return HorizonIDManager.get(context, config)
    }

    /**
     * EventBus takes its arguments by position: ticker, repository, REST client, ID manager, then
     * config, so reordering them here changes which one is which.
     */
    private fun provideEventBus(context: Context, config: HorizonConfig): Bus {
        return EventBus(
                AndroidTicker(),
                provideEventRepository(context),
                provideRestClient(),
                provideIDManager(context, config),
                config
        )
    }

    fun provideHorizonClient(
            context: Context,
            config: HorizonConfig,
            onReady: HorizonClientStateCallback?
    ): HorizonClient {
        return HorizonClient(
                provideSchemaProvider(context, config, onReady),
                provideEventBus(context, config),
                provideSchemaValidator(),
                provideLogger()
        )
    }
}
