package com.selvoro.video.player.network

/**
 * A transport the player's network services are built on.
 */
interface HttpClient
