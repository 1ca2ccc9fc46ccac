/*
 * Writes a debug log line for each of a fixed set of playback events on whichever playback the
 * container currently holds. When the container signals a playback change, the plugin stops the
 * listeners it recorded earlier and subscribes to the new playback. It keeps the returned listener
 * ids so the next change can unsubscribe them.
 */
package com.selvoro.video.player.plugin.container

import com.selvoro.video.player.internal.AppLogger
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Container
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.container.ContainerPlugin

internal class PlaybackLogPlugin(
    container: Container,
    val logger: AppLogger = AppLogger
): ContainerPlugin(container, name = name) {
    companion object {
        const val name = "playbackLogPlugin"
        /**
         * The factory builds the plugin with the default AppLogger.
         */
        val entry = PluginEntry.Container(name, { container: Container -> PlaybackLogPlugin(container) })
    }

    /**
     * Ids returned by listenTo on the playback, which bindPlaybackEvents passes to stopListening
     * before binding again.
     */
    private val playbackListenersId = mutableListOf<String>()

    init {
        listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value){ bindPlaybackEvents() }
    }

    private val playbackEvents: Array<Event> = arrayOf(
        Event.WILL_PLAY,
        Event.PLAYING,
        Event.WILL_PAUSE,
        Event.DID_PAUSE,
        Event.WILL_STOP,
        Event.DID_STOP,
        Event.WILL_SEEK,
        Event.DID_SEEK,
        Event.DID_COMPLETE,
        Event.WATCH_SESSION_END,
        Event.STALLING,
        Event.ERROR,
        Event.DID_CHANGE_MEDIA_TYPE)

    private fun bindPlaybackEvents() {
        playbackListenersId.forEach { stopListening(it) }

        // If the container has no playback, mapNotNull drops every event, so nothing is bound or
        // recorded.
        playbackListenersId.addAll(
            playbackEvents.mapNotNull { event ->
                container.playback?.let { playback ->
                    listenTo(playback, event.value) { log(playback, event) }
                }
            }
        )
    }

    /**
     * The line reads as the playback name followed by its state, the event and the media type
     * inside braces.
     */
    private fun log(playback: Playback, event: Event) {
        logger.debug(
            name,
            "${playback.name}:{ state: ${playback.state}, " +
                    "event: ${event}, " +
                    "mediaType: ${playback.mediaType}}")
    }
}
