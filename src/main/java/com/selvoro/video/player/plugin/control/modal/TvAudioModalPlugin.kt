/*
 * Exposes the active playback's audio tracks as options for the TV modal and switches the playback
 * to the track that is picked. The selection is written to the playback first, then
 * DID_SELECT_AUDIO is triggered on the core with the LanguageInfo object itself as payload.
 */
package com.selvoro.video.player.plugin.control.modal

import androidx.core.os.bundleOf
import com.selvoro.video.player.R
import com.selvoro.video.player.internal.BasePlugin
import io.meltaria.player.base.Event
import io.meltaria.player.base.EventData
import io.meltaria.player.components.Core
import io.meltaria.player.components.LanguageInfo
import io.meltaria.player.plugin.PluginEntry

class TvAudioModalPlugin(core: Core) : BasePlugin(core, name) {

    companion object {
        const val name = "tvAudioModalPlugin"
        val entry = PluginEntry.Core(name) { TvAudioModalPlugin(it) }
    }

    override val titleResId: Int = R.string.tv_audio_modal_title
    override val idResource: Int = R.id.tv_audio_modal_plugin

    override val options: Set<LanguageInfo> get() {
        return core.activePlayback?.availableAudios ?: setOf()
    }

    override val selectedOption: LanguageInfo get() =
        core.activePlayback?.selectedAudio ?: LanguageInfo("")

    override fun onSelectOption(languageInfo: LanguageInfo) {
        core.activePlayback?.let { playback ->
            if (playback.selectedAudio != languageInfo) {
                playback.selectedAudio = languageInfo
                val payload = bundleOf(EventData.SELECTED_AUDIO.value to languageInfo)
                core.trigger(Event.DID_SELECT_AUDIO.value, payload)
            }
        }
    }
}
