/*
 * One bodiless class that is a PlayerError, an ApiError and a VideoSessionServiceError at once.
 */
package com.selvoro.video.player.internal

internal class EmptyPlayerView : PlayerError(), ApiError, VideoSessionServiceError
