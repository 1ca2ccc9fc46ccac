/*
 * Groups the playlist, video-session and fallback session endpoints used for each server
 * environment.
 */
package com.selvoro.video.player.internal

enum class ServerEnvironment(
    val playlistURL: String,
    val videoSessionURL: String,
    val videoSessionFallbackURL: String
) {
    PRODUCTION(
        "https://api.streaming.example",
        "https://playback.streaming.example",
        "https://playback2.streaming.example"
    ),
    /**
     * Development keeps the production playlist endpoint but uses plain http for both session
     * endpoints.
     */
    DEVELOPMENT(
        "https://api.streaming.example",
        "http://playback.dev.streaming.example",
        "http://playback.dev.streaming.example"
    ),
    /**
     * TEST sends all three requests to one local server.
     */
    TEST(
        "http://localhost:8080",
        "http://localhost:8080",
        "http://localhost:8080"
    )
}
