/*
 * Exposes the platform SDK level and a displayable device name.
 */
package com.selvoro.globoid.crossauth

interface DeviceInfoProvider {
    val sdkVersion: Int
    val deviceName: String
}
