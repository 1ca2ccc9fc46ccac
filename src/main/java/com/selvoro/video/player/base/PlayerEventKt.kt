@file:JvmName("PlayerEventKt")

package com.selvoro.video.player.base

// Namespace prefix of the PlayerEvent values
internal const val andyEventNamespace = "andyPlayer:"
