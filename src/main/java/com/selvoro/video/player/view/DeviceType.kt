/*
 * Reports every device as a TV, whatever the device data holds.
 */
package com.selvoro.video.player.view

import com.selvoro.video.player.device.DeviceData

internal fun DeviceData.deviceType(): String = "tv"
