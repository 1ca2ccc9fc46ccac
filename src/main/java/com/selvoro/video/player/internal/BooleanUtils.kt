/*
 * Maps true to 1 and false to 0 through a private extension.
 */
package com.selvoro.video.player.internal

internal fun booleanToInt(value: Boolean): Int = value.toInt()

private fun Boolean.toInt() = if (this) 1 else 0
