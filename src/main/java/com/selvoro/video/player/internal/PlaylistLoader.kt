package com.selvoro.video.player.internal

import com.selvoro.video.player.base.PlayerMimeType
import com.selvoro.video.player.network.HttpClient2
import io.meltaria.player.components.Container
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sends GA hits to the collector. While the device is offline, or the content plays offline, the
 * hits are kept in the store and go out with the next hit that can be sent.
 */
internal class PlaylistLoader(
    private val scope: CoroutineScope,
    private val httpClient: HttpClient2,
    private val networkTypeResolver: NetworkTypeResolver,
    private val store: GaEventDataStore,
    private val container: Container,
    private val collectUrl: String = "https://analytics.video.example/collect"
) {

    private val canSend
        get() = networkTypeResolver.isConnected() != false &&
                container.options.mimeType != PlayerMimeType.OFFLINE.value

    fun send(hit: Map<String, String>) {
        scope.launch {
            if (canSend) {
                store.loadRecentEvents().forEach { post(it) }
                post(hit)
            } else {
                store.appendEvent(hit)
            }
        }
    }

    fun sendStored() {
        scope.launch {
            if (canSend) store.loadRecentEvents().forEach { post(it) }
        }
    }

    // Parameter keys are sent without the "&" the hit builders put in front of them.
    private suspend fun post(hit: Map<String, String>) {
        val query = hit.entries.joinToString("&") { (key, value) ->
            "${encode(key.removePrefix("&"))}=${encode(value)}"
        }
        runCatching { httpClient.sendRequest("$collectUrl?$query", headers = emptyMap()) }
            .onFailure { AppLogger.error(TAG, "Couldn't send GA hit: ${it.message}") }
    }

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    companion object {
        private const val TAG = "GaHitSender"
    }
}
