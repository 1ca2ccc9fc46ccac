/*
 * Shows the active playback's audio tracks as choices in a modal. It lists the available audios,
 * reports the current one, and on a choice writes it back to the playback and announces it through
 * a core event.
 */
package com.selvoro.video.player.plugin.control.modal

import androidx.core.os.bundleOf
import com.selvoro.video.player.R
import com.selvoro.video.player.internal.ModalOptionPlugin
import io.meltaria.player.base.Event
import io.meltaria.player.base.EventData
import io.meltaria.player.components.Core
import io.meltaria.player.components.LanguageInfo
import io.meltaria.player.plugin.PluginEntry

class AudioModalPlugin(core: Core) : ModalOptionPlugin(core, name) {

    companion object {
        const val name = "audioModalPlugin"
        val entry = PluginEntry.Core(name, ::AudioModalPlugin)
    }

    override val idResource = R.id.audio_label

    /**
     * The selection is applied and the event is triggered only when a playback is active, so
     * listeners never hear of a choice that was not applied.
     */
    override fun onSelectOption(languageInfo: LanguageInfo) {
        core.activePlayback?.apply {
            selectedAudio = languageInfo
            core.trigger(Event.DID_SELECT_AUDIO.value, bundleOf(EventData.SELECTED_AUDIO.value to languageInfo))
        }
    }

    override fun getOptions() = core.activePlayback?.availableAudios ?: emptySet()

    /**
     * With no active playback, a new LanguageInfo is returned, so callers never receive null.
     */
    override fun getSelectedOption() = core.activePlayback?.selectedAudio ?: LanguageInfo("")

    override val labelResId = R.string.audios
}
