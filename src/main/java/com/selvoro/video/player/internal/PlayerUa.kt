/*
 * Reads tracking account ids from the container options; productUA returns null when that option
 * is absent or is not a String.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.PlayerOption

import io.meltaria.player.components.Container

internal fun Container.playerUA(): String {
    return Environment.fromOptions(options).gaAccount
}

internal fun Container.productUA(): String? {
    return options[PlayerOption.GA_PRODUCT_UA.value] as? String
}
