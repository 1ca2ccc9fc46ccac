/*
 * A PlayerError that, through NoConnectionErrorHandler, IdPlugin reports as error 1002.
 */
package com.selvoro.video.player.internal

internal class GeoBlockErrorHandler : PlayerError(), NoConnectionErrorHandler
