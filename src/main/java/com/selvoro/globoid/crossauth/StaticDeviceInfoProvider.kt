/*
 * Supplies a device name and SDK version fixed at construction.
 */
package com.selvoro.globoid.crossauth

data class StaticDeviceInfoProvider(override val deviceName: String,
                                    override val sdkVersion: Int) : DeviceInfoProvider
