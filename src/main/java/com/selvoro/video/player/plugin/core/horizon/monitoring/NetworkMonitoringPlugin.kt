package com.selvoro.video.player.plugin.core.horizon.monitoring

/**
 * The network monitoring plugin that the registry registers.
 */
internal typealias NetworkMonitoringPlugin = com.selvoro.video.player.internal.HorizonNetworkMonitoringPlugin
