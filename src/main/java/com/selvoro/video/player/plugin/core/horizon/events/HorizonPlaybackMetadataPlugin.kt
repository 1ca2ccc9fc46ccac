/*
 * Reports metadata changes from the active playback, such as looping, DVR availability, bitrate,
 * and found or selected audio and subtitle tracks, to the Horizon tracker base. Each listened
 * event is paired with an extractor that turns the event's Bundle into a string value: language
 * data becomes JSON through the adapter, and scalars become their text form. Activating a playback
 * first runs the base handling, then registers one listener per pair and collects the returned ids
 * in the inherited playbackListenerIds. The companion exposes a core plugin entry whose factory
 * builds the plugin from the shared Horizon client and the application context.
 */
package com.selvoro.video.player.plugin.core.horizon.events

import android.os.Bundle
import com.selvoro.video.player.internal.HorizonEventCallback
import com.selvoro.video.player.internal.HorizonPlugin
import com.selvoro.video.player.internal.LanguageInfoJsonAdapter
import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.Event
import io.meltaria.player.base.EventData
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.InternalEventData
import io.meltaria.player.components.Core
import io.meltaria.player.components.LanguageInfo
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.core.CorePlugin

internal class HorizonPlaybackMetadataPlugin(
    core: Core,
    horizonClientWrapper: HorizonEventCallback,
    private val jsonAdapter: LanguageInfoJsonAdapter
) : HorizonEventTracker(
    core,
    horizonClientWrapper,
    name
) {
    // Playback events paired with the function that turns their data into the reported value
    private val extractors = listOf(
        Event.DID_LOOP.value to ::extractNothing,
        Event.DID_CHANGE_DVR_AVAILABILITY.value to ::extractDvrAvailability,
        Event.DID_UPDATE_BITRATE.value to ::extractBitrate,
        InternalEvent.DID_FIND_AUDIO.value to ::extractAvailableAudios,
        InternalEvent.DID_FIND_SUBTITLE.value to ::extractAvailableSubtitles,
        Event.DID_UPDATE_AUDIO.value to ::extractSelectedAudio,
        Event.DID_UPDATE_SUBTITLE.value to ::extractSelectedSubtitle
    )

    /**
     * Because of erasure, the cast can only check that the value is an ArrayList. A missing or
     * differently typed value yields null, and no JSON is produced.
     */
    @Suppress("UNCHECKED_CAST")
    private fun extractAvailableAudios(data: Bundle): String? =
        (data.getSerializable(InternalEventData.FOUND_AUDIOS.value) as? ArrayList<LanguageInfo>)
            ?.let(jsonAdapter::toJson)

    /**
     * Subtitles arrive as plain strings, and each is wrapped into a LanguageInfo before the list
     * is serialized.
     */
    private fun extractAvailableSubtitles(data: Bundle): String? =
        data.getStringArrayList(InternalEventData.FOUND_SUBTITLES.value)
            ?.map(::LanguageInfo)
            ?.let(jsonAdapter::toJson)

    /**
     * Bundle.getLong returns 0 for a missing key, so such an event reports "0".
     */
    private fun extractBitrate(data: Bundle): String = data.getLong(EventData.BITRATE.value).toString()

    /**
     * This reads the literal key "available". If the key is absent, getBoolean gives false and the
     * value is "false".
     */
    private fun extractDvrAvailability(data: Bundle): String? =
        data.getBoolean("available").toString()

    /**
     * DID_LOOP is reported with a null value; only the event itself matters.
     */
    private fun extractNothing(data: Bundle): String? = null

    private fun extractSelectedAudio(data: Bundle): String? =
        (data.getSerializable(EventData.UPDATED_AUDIO.value) as? LanguageInfo)
            ?.let(jsonAdapter::toJsonString)

    private fun extractSelectedSubtitle(data: Bundle): String? =
        data.getString(EventData.UPDATED_SUBTITLE.value)
            ?.let(::LanguageInfo)
            ?.let(jsonAdapter::toJsonString)

    private fun subscribeToEvents(playback: Playback) {
        // Each listener captures its own event name and extractor. Null data skips the extractor
        // and sends a null value. The subject comes from core.activePlayback when the event fires,
        // not from the playback passed here.
        playbackListenerIds.addAll(extractors.map { (event, extractor) ->
            listenTo(playback, event) { data ->
                handleEvent(event, data?.let(extractor), core.activePlayback?.name)
            }
        })
    }

    /**
     * Every activation adds a fresh set of listeners for the new playback.
     */
    override fun onPlaybackActivated(playback: Playback) {
        super.onPlaybackActivated(playback)
        subscribeToEvents(playback)
    }

    private object MetadataPluginFactory : (Core) -> CorePlugin {
        override fun invoke(core: Core) =
            HorizonPlaybackMetadataPlugin(
                core,
                HorizonEventCallback(HorizonPlugin.horizonClient),
                LanguageInfoJsonAdapter(BaseObject.applicationContext)
            )
    }

    companion object {
        /**
         * The same name is passed to the base constructor and used as the key of the plugin entry.
         */
        const val name = "horizonplaybackmetadataplugin"
        val entry = PluginEntry.Core(name, MetadataPluginFactory)
    }
}
