/*
 * Another name for VideoInfoException; both names refer to one type.
 */
package com.selvoro.video.player.internal

typealias InvalidOptionsException = com.selvoro.video.player.view.VideoInfoException
