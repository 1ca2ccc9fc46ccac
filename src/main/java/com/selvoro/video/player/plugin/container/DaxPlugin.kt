package com.selvoro.video.player.plugin.container

/**
 * The ads plugin that the registry registers.
 */
internal typealias DaxPlugin = AdsPlugin
