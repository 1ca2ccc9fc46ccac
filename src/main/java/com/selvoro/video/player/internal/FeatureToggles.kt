/*
 * Holds boolean feature toggles in memory, backed by a file store and refreshed from a remote JSON
 * settings document. loadToggles builds the store, the graph's HTTP client and a network resolver,
 * and initialize keeps them and reads the saved map. refreshToggles must run after that, because
 * before it the null resolver counts as offline and the call returns.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.network.HttpClient2
import android.content.Context
import org.json.JSONObject

internal object FeatureToggles {

    data class Toggle(val isActive: Boolean)

    private val defaultToggle = Toggle(false)
    private var toggles: Map<String, Boolean> = emptyMap()
    private var httpClient: HttpClient2? = null
    private var storage: ObjectStore<Map<String, Boolean>>? = null
    private var networkManager: NetworkTypeResolver? = null

    /**
     * A key absent from the map yields the shared inactive toggle, so unknown keys read as off.
     */
    fun getToggle(key: String) = toggles[key]?.let { Toggle(it) } ?: defaultToggle

    suspend fun loadToggles(context: Context) {
        val store = FileObjectStore<Map<String, Boolean>>(context, "toggles.bin")
        val httpClient = DefaultDependencyGraph.dependencies.getValue(HttpClient2::class).invoke() as HttpClient2
        val networkManager = NetworkTypeResolver(context)

        initialize(store, httpClient, networkManager)
    }

    internal suspend fun initialize(
        storage: ObjectStore<Map<String, Boolean>>,
        httpClient: HttpClient2,
        networkManager: NetworkTypeResolver
    ) {
        FeatureToggles.storage = storage
        FeatureToggles.httpClient = httpClient
        FeatureToggles.networkManager = networkManager

        toggles = storage.load() ?: emptyMap()
    }

    suspend fun refreshToggles() {
        val isConnected = networkManager?.isConnected() == true
        if (!isConnected) return

        try {
            val response = httpClient?.get("https://p.glbimg.com/mobile/android/1.0.0/settings.json")
            // The in-memory map changes only after parsing succeeds, so a failed fetch or parse
            // keeps the previous toggles in memory.
            val toggleMap = BooleanMapJsonParser().fromJson(JSONObject(response?.body ?: ""))
            toggles = toggleMap
            storage?.save(toggleMap)

        } catch (error: Exception) {
            // Any failure discards the persisted toggles
            storage?.delete()
        }
    }
}
