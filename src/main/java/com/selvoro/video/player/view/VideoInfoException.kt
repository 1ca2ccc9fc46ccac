/*
 * getValidVideoInfo throws this when the required video options are missing or mistyped.
 */
package com.selvoro.video.player.view

class VideoInfoException : Exception("Not enough information to create VideoInfo")
