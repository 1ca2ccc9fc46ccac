/*
 * Forwards container, view and playback events through dispatchEvent as string parameters. When
 * the active container changes, it drops the listeners on the previous container and listens on
 * the new one for destroy and current-program events. Resizes dispatch the view size. Each newly
 * active playback gets a metadata listener whose duration is dispatched. Live programs are
 * serialized to JSON with jsonAdapter before dispatch.
 */
package com.selvoro.video.player.plugin.core.horizon.events

import android.os.Bundle
import com.selvoro.video.player.base.InternalEventData
import com.selvoro.video.player.internal.JsonMapper
import com.selvoro.video.player.internal.LiveProgram
import com.selvoro.video.player.plugin.container.VideoInfo
import com.selvoro.video.player.plugin.core.horizon.HorizonClientWrapper
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Container
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import com.selvoro.video.player.base.InternalEvent as PlayerInternalEvent

class HorizonContainerPlugin(
    core: Core,
    horizonClientWrapper: HorizonClientWrapper,
    private val jsonAdapter: JsonMapper<LiveProgram>
): HorizonEventPlugin(
    core = core,
    horizonClientWrapper = horizonClientWrapper,
    name = "horizoncontainerplugin"
) {
    /**
     * Holds the listener ids for the currently bound container only. They are kept apart from
     * subscribedEvents so that rebinding can remove them without touching the playback listeners.
     */
    private val subscriptions = mutableListOf<String>()

    init {
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_CONTAINER.value) {
            core.activeContainer?.let(::bindContainer)
        }

        listenTo(core, InternalEvent.DID_RESIZE.value) {
            // For example, a 1920 by 1080 view sends "1920x1080"; with no view, "not-informed" is
            // sent instead.
            val sizeArg = core.view?.let { "${it.width}x${it.height}" } ?: "not-informed"
            dispatchEvent(InternalEvent.DID_RESIZE.value, sizeArg)
        }

        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) {
            // Playback listeners go into subscribedEvents, so a later container change does not
            // remove them.
            core.activePlayback?.let(::listenMetadata)
        }
    }

    private fun handleMetadata(bundle: Bundle?) {
        val duration = bundle?.getParcelable<VideoInfo>("videoInfo")?.duration
        // If the bundle or its VideoInfo is missing, the duration is null and the text "null" is
        // dispatched.
        dispatchEvent(PlayerInternalEvent.DID_LOAD_MEDIA_METADATA.value, duration.toString())
    }

    private fun handleCurrentProgram(bundle: Bundle?) {
        // When no live program is in the bundle, nothing is dispatched.
        bundle?.getParcelable<LiveProgram?>(InternalEventData.CURRENT_LIVE_PROGRAM.value)?.let {
            dispatchEvent(
                PlayerInternalEvent.DID_CHANGE_CURRENT_PROGRAM.value,
                jsonAdapter.toJson(it)
            )
        }
    }

    private fun bindContainer(container: Container) {
        // Clearing first stops the previous container's listeners from still forwarding events
        // after the switch.
        clearSubscriptions()
        subscriptions.addAll(
            listOf(
                listenTo(container, InternalEvent.DID_DESTROY.value) {
                    dispatchEvent(InternalEvent.DID_DESTROY.value)
                },
                listenTo(
                    container,
                    PlayerInternalEvent.DID_CHANGE_CURRENT_PROGRAM.value,
                    ::handleCurrentProgram
                )
            )
        )
    }

    private fun listenMetadata(playback: Playback) {
        subscribedEvents.add(
            listenTo(
                playback, PlayerInternalEvent.DID_LOAD_MEDIA_METADATA.value, ::handleMetadata
            )
        )
    }

    private fun clearSubscriptions() {
        // Each id is unsubscribed and the list is then emptied, so repeated binds do not pile up
        // stale ids.
        subscriptions.forEach(::stopListening)
        subscriptions.clear()
    }

    companion object {
        val entry = PluginEntry.Core(
            "horizoncontainerplugin",
            HorizonContainerPluginFactory
        )
    }
}
