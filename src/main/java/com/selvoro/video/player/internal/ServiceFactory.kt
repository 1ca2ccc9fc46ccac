/*
 * Builds the ApiClient object graph: one Ktor HttpClient is configured with JSON decoding and a
 * user agent, then shared by the playlist and video session clients. The video session side stacks
 * RetryingVideoSessionApi over the primary URL and pairs it with a second client on the fallback
 * URL. Everything is then handed to PlaybackSessionRepository along with a cache, a source mapper
 * and the system clock. The nested private objects only hold the Ktor and kotlinx.serialization
 * settings that configureClient applies.
 */
package com.selvoro.video.player.internal

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.features.UserAgent
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlin.random.Random

internal class ServiceFactory {

    fun createApiClient(environment: ServerEnvironment, userAgent: String): ApiClient {
        val httpClient = HttpClient {
            // The same client instance is used by all three services below, so these settings
            // apply to every request they make.
            HttpClientConfigurer.configureClient(this, userAgent)
        }
        val playlistService = HttpPlaylistService(httpClient, environment.playlistURL)
        val retryingFetcher = RetryingPlaylistFetcher(playlistService, Random)
        val videoSessionClient = VideoSessionClient(httpClient, environment.videoSessionURL)
        // The fallback client is not wrapped in RetryingVideoSessionApi; only the primary one is.
        val retryingRequest = RetryingVideoSessionApi(videoSessionClient, Random)
        val suspendingRequest = VideoSessionApiWithFallback(
            retryingRequest,
            VideoSessionClient(httpClient, environment.videoSessionFallbackURL)
        )
        val timeProvider = SystemTimeProvider()
        val cachedSelector = Cache()
        val sourceMapper = VideoSourceMapper()
        return PlaybackSessionRepository(retryingFetcher, suspendingRequest, cachedSelector, sourceMapper, timeProvider)
    }

    private object HttpClientConfigurer {

        fun configureClient(config: HttpClientConfig<*>, userAgent: String) {
            // With this false, Ktor does not throw on 3xx/4xx/5xx responses, so callers must
            // inspect the status themselves.
            config.expectSuccess = false
            config.install(JsonFeature) { SerializerInstaller.installSerializer(this) }
            config.install(UserAgent) { UserAgentInstaller(userAgent).configureAgent(this) }
        }

        private object SerializerInstaller {

            fun installSerializer(config: JsonFeature.Config) {
                config.serializer = KotlinxSerializer(
                    Json { JsonConfigurer.configureJson(this) }
                )
            }

            private object JsonConfigurer {

                fun configureJson(builder: JsonBuilder) {
                    // Extra JSON fields are skipped instead of failing decoding.
                    builder.ignoreUnknownKeys = true
                    // Any @JsonNames alternative names are ignored during decoding.
                    builder.useAlternativeNames = false
                    // A JSON null for a non-nullable property, or an unknown enum value, falls
                    // back to that property's default value.
                    builder.coerceInputValues = true
                }
            }
        }

        private class UserAgentInstaller(private val userAgent: String) {

            fun configureAgent(config: UserAgent.Config) {
                config.agent = userAgent
            }
        }
    }
}
