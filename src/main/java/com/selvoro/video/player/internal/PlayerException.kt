/*
 * Combines PlayerError with the ApiError and ConflictErrorHandler types and adds no members.
 */
package com.selvoro.video.player.internal

internal class PlayerException : PlayerError(), ApiError, ConflictErrorHandler
