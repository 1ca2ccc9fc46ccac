/*
 * Schedules Watch Next add and delete requests that follow playback of the player core. Listeners
 * for READY, position updates and stop are bound to each new active playback and dropped before a
 * switch. READY schedules removal of the new media and records its position and duration. Position
 * updates refresh that record. On stop, the record decides between removing the media as finished
 * and scheduling it for addition with its resume point.
 */
package br.tv.horizonte.android.premierefc.leanback.watchNext

import br.tv.horizonte.android.premierefc.leanback.watchNext.clipData.ClipData
import br.tv.horizonte.android.premierefc.leanback.watchNext.clipData.ClipDataMapper
import br.tv.horizonte.android.premierefc.leanback.watchNext.services.AddWatchNextService
import br.tv.horizonte.android.premierefc.leanback.watchNext.services.DeleteWatchNextService
import br.tv.horizonte.android.premierefc.usecases.player.Media
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.NamedType
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.core.CorePlugin

class WatchNextPlugin(core: Core) : CorePlugin(core, name = name) {

    companion object : NamedType {
        override val name = "WatchNextPlugin"

        const val MEDIA_KEY = "WatchNextPlugin.MediaMetaData"

        val entry = PluginEntry.Core(name) { WatchNextPlugin(it) }
    }

    /**
     * This is the smallest recorded position at which stopped, unfinished media is added. It is in
     * the same units as the playback position.
     */
    private val minimumPositionToWatchNext = 5L
    private var previousPosition : Long? = null
    private var previousDuration : Long? = null
    private var currentMedia : Media? = null
    /**
     * These are the ids of the listeners on the current playback, kept so they can be stopped. A
     * non-empty set means listeners are already bound, so they are not bound twice.
     */
    private val playbackListenerIds = mutableSetOf<String>()

    private val playback : Playback?
        get() = core.activePlayback

    init {
        bindContainerEvents()
    }

    override fun destroy() {
        super.destroy()
        stopPlaybackListeners()
    }

    private fun bindContainerEvents() {
        listenTo(core, InternalEvent.WILL_CHANGE_ACTIVE_PLAYBACK.value) {
            // Listeners on the outgoing playback are dropped before the switch, so its events
            // cannot overwrite the new media's record.
            stopPlaybackListeners()
        }
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) {
            bindPlaybackEvents()
        }
    }

    private fun bindPlaybackEvents() {
        playback?.let {
            if (playbackListenerIds.isEmpty()) {
                playbackListenerIds.add(listenTo(it, Event.READY.value) { prepareWatchNext() })
                playbackListenerIds.add(listenTo(it, Event.DID_UPDATE_POSITION.value) { updatePosition() })
                playbackListenerIds.add(listenTo(it, Event.DID_STOP.value) { updateWatchNext() })
            }
        }
    }

    private fun stopPlaybackListeners() {
        playbackListenerIds.forEach { stopListening(it) }
        playbackListenerIds.clear()
    }

    private fun updatePosition() {
        previousPosition = playback?.position?.toLong()
    }

    private fun prepareWatchNext() {
        // A missing or non-Media option gives null. In that case nothing is removed and
        // currentMedia becomes null, so a later add is skipped.
        val media = playback?.options?.get(MEDIA_KEY) as? Media

        // Removal runs first because it clears position and duration. The lines below then refresh
        // them from the new playback.
        removeCurrentMediaFromWatchNext(media)

        updatePosition()
        previousDuration = playback?.duration?.toLong()
        currentMedia = media
    }

    private fun updateWatchNext() {
        val position = previousPosition ?: return
        val duration = previousDuration ?: return

        // The +1 treats a stop within one unit of the end as finished. With duration 100, position
        // 99 removes the media, position 40 adds it, and position 3 does neither, so any existing
        // entry is left as it is.
        if (position + 1 >= duration) {
            removeCurrentMediaFromWatchNext(currentMedia)
        } else if (position >= minimumPositionToWatchNext) {
            addCurrentMediaToWatchNext()
        }
    }

    private fun addCurrentMediaToWatchNext() {
        val clipData = clipData() ?: return
        AddWatchNextService.scheduleAddWatchNextRequest(applicationContext, clipData)
    }

    private fun removeCurrentMediaFromWatchNext(media: Media?) {
        media?.mediaMessage?.mediaId?.let {
            // Clearing the record makes a later stop a no-op until a position update or READY
            // fills it again.
            previousPosition = null
            previousDuration = null
            DeleteWatchNextService.scheduleDeleteWatchNextRequest(applicationContext, it)
        }
    }

    private fun clipData() : ClipData? {
        val media = currentMedia ?: return null
        val duration = previousDuration ?: 0L
        val position = previousPosition ?: 0L
        return ClipDataMapper.fromMediaAndPlaybackTime(media, duration, position)
    }
}
