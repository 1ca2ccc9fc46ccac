/*
 * Runs when a subtitle is found, ignoring the event Bundle and having the activity re-handle media
 * options for its playback.
 */
package com.selvoro.video.player.androidtv

import android.os.Bundle
import io.meltaria.player.components.Playback

internal class SubtitleFoundListener(private val playback: Playback, private val activity: PlayerActivity): (Bundle?) -> Unit {
    fun onSubtitleFound(bundle: Bundle?) {
        activity.handleMediaOptions(playback)
    }

    override fun invoke(p1: Bundle?) {
        onSubtitleFound(p1)
    }
}
