/*
 * Three size levels, ordered MIN before MEDIUM before MAX by declaration.
 */
package com.selvoro.video.player.internal

internal enum class Magnitude { MIN, MEDIUM, MAX }
