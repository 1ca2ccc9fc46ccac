/*
 * Holds schemas keyed by id and version. Construction first fills the map from storage, then loads
 * the collection on a background thread; if that load fails, the ticker retries until one
 * succeeds. Each successful load overwrites matching keys, persists the entries and calls onReady.
 */
package com.selvoro.horizonclient.schema

import com.selvoro.horizonclient.Log.Logger
import com.selvoro.horizonclient.callback.HorizonClientStateCallback
import com.selvoro.horizonclient.config.HorizonConfig
import com.selvoro.horizonclient.config.HorizonConfig.Companion.SCHEMA_LOAD_COLLECTION_RETRY_AFTER_MSECS
import com.selvoro.horizonclient.config.HorizonConfig.Companion.SCHEMA_RESOURCE
import com.selvoro.horizonclient.exceptions.HorizonClientError
import com.selvoro.horizonclient.network.BadResponseCodeException
import com.selvoro.horizonclient.network.RestClient
import com.selvoro.horizonclient.storage.Storage
import com.selvoro.horizonclient.ticker.Ticker
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

/**
 * Loads the tenant's schema collection, a JSON array of {"id", "version", "schema"} entries, from
 * GET {track host}/schemas/{tenant}. The last collection loaded is kept in storage and used until
 * a new one arrives; a failed load is retried by the ticker until one succeeds.
 */
class SchemaProvider(
    private val storage: Storage<String>,
    private val ticker: Ticker,
    private val restClient: RestClient,
    private val config: HorizonConfig,
    private val logger: Logger,
    private val schemaLoadReadyCallback: HorizonClientStateCallback?
) : Provider {

    private val schemas: MutableMap<String, JSONObject> = ConcurrentHashMap()

    /**
     * recover runs first, so stored schemas answer getSchema before the network load ends. The
     * tick handler is set before the thread can start the ticker.
     */
    init {
        recover()
        ticker.onTick {
            if (loadCollection()) ticker.stop()
        }
        thread(name = "SchemaProvider") {
            // Only a failed first attempt starts retries, and the tick handler stops the ticker
            // after the first success.
            if (!loadCollection()) ticker.start(SCHEMA_LOAD_COLLECTION_RETRY_AFTER_MSECS)
        }
    }

    override fun getSchema(schemaId: String, version: String): JSONObject? = schemas[key(schemaId, version)]

    private fun loadCollection(): Boolean = try {
        val url = URL("${config.horizonEnvironment.getHorizonTrackHost()}/$SCHEMA_RESOURCE/${config.tenant}")
        val response = restClient.get(url)
        // Any code of 300 or more, such as 304 or 404, counts as a failed attempt.
        if (response.code >= 300) {
            throw BadResponseCodeException(response.code)
        }
        val collection = JSONArray(response.body)
        val entries = (0 until collection.length()).map { collection.getJSONObject(it).toString() }
        // The map is filled before persisting, so a storage failure, which is only logged, keeps
        // the loaded schemas usable. An entry lacking id, version or schema throws here and fails
        // the attempt, but entries before it are already in the map.
        put(entries)
        persist(entries)
        logger.info(TAG, "${entries.size} schemas loaded")
        // onReady runs after every successful load, and onError after every failed attempt,
        // retries included.
        schemaLoadReadyCallback?.onReady()
        true
    } catch (e: Exception) {
        logger.error(TAG, "failed to load schemas, retrying in $SCHEMA_LOAD_COLLECTION_RETRY_AFTER_MSECS ms", e)
        schemaLoadReadyCallback?.onError(HorizonClientError("failed to load schemas", e))
        false
    }

    private fun put(entries: Collection<String>) {
        // Nothing is removed, so a schema missing from a newer collection stays available. For
        // example, id "page" with version "2" is stored under "page/2".
        entries.map { JSONObject(it) }.forEach { entry ->
            schemas[key(entry.getString("id"), entry.getString("version"))] = entry.getJSONObject("schema")
        }
    }

    private fun persist(entries: Collection<String>) = try {
        storage.persist(entries)
    } catch (e: Exception) {
        logger.warning(TAG, "failed to persist schemas", e)
    }

    private fun recover() = try {
        // A failure to read or parse storage is only logged at debug level and keeps any entries
        // put before it.
        put(storage.recover())
    } catch (e: Exception) {
        logger.debug(TAG, "no stored schemas: ${e.message}")
    }

    private fun key(schemaId: String, version: String) = "$schemaId/$version"

    companion object {
        private const val TAG = "SchemaProvider"
    }
}
