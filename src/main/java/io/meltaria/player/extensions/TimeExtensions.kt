package io.meltaria.player.extensions

/**
 * Seconds as "mm:ss", or "h:mm:ss" from one hour on.
 */
fun Number.asTimeInterval(): String {
    val total = toLong().coerceAtLeast(0)
    val hours = total / 3600
    val minutes = total % 3600 / 60
    val seconds = total % 60
    return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, seconds) else "%02d:%02d".format(minutes, seconds)
}

fun Double.toSeconds(): Long = toLong()
