/*
 * A plain PlayerError subtype carrying no members or marker interfaces.
 */
package com.selvoro.video.player.internal

internal class LoginRequiredErrorHandler : PlayerError()
