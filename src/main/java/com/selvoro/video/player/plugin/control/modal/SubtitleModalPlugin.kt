/*
 * Lists the active playback's subtitle languages as modal options, reports which one is selected,
 * and applies a chosen one back to the playback. The modal base calls getOptions and
 * getSelectedOption to draw the choices and onSelectOption when one is picked, which then
 * announces the change on the core.
 */
package com.selvoro.video.player.plugin.control.modal

import androidx.core.os.bundleOf
import com.selvoro.video.player.R
import com.selvoro.video.player.internal.ModalOptionPlugin
import io.meltaria.player.base.Event
import io.meltaria.player.base.EventData
import io.meltaria.player.components.Core
import io.meltaria.player.components.LanguageInfo
import io.meltaria.player.components.SubtitleLanguage
import io.meltaria.player.plugin.PluginEntry

class SubtitleModalPlugin(core: Core) : ModalOptionPlugin(core, name) {

    companion object {
        const val name = "subtitleModalPlugin"
        val entry = PluginEntry.Core(name) { SubtitleModalPlugin(it) }
    }

    override val idResource: Int = R.id.subtitle_label
    override val labelResId: Int = R.string.subtitle

    /**
     * With no active playback or no subtitle list the result is an empty set, and each language
     * string is wrapped in a LanguageInfo.
     */
    override fun getOptions(): Set<LanguageInfo> {
        return core.activePlayback?.availableSubtitles?.map {
            LanguageInfo(it)
        }?.toSet() ?: setOf()
    }

    override fun getSelectedOption(): LanguageInfo =
        core.activePlayback?.selectedSubtitle?.let { LanguageInfo(it) }
            ?: LanguageInfo(SubtitleLanguage.OFF.value)

    override fun onSelectOption(languageInfo: LanguageInfo) {
        core.activePlayback?.let { playback ->
            playback.selectedSubtitle = languageInfo.language
            val payload =
                bundleOf(EventData.SELECTED_SUBTITLE.value to languageInfo.language)
            core.trigger(Event.DID_SELECT_SUBTITLE.value, payload)
        }
    }
}
