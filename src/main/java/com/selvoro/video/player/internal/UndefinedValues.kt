/*
 * Turns a nullable Int or String into text, with "undefined" for null; for example, orUndefined(5)
 * gives "5".
 */
package com.selvoro.video.player.internal

fun orUndefined(value: Int?) = value.integerOrUndefined()

fun orUndefined(string: String?) = string.stringOrUndefined()

private fun Int?.integerOrUndefined() = this?.toString() ?: "undefined"

private fun String?.stringOrUndefined() = this ?: "undefined"
