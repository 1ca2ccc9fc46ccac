/*
 * A PlayerError subtype that adds no members or marker interfaces.
 */
package com.selvoro.video.player.internal

internal class DeviceNotRegisteredErrorHandler : PlayerError()
