/*
 * Data holder for one nullable Long cap, compared and copied by value.
 */
package com.selvoro.video.player.internal

internal data class BitrateCapResponse(val cap: Long?)
