/*
 * A PlayerError subtype with no extra members or marker interfaces.
 */
package com.selvoro.video.player.internal

internal class GeoFencingErrorHandler : PlayerError()
