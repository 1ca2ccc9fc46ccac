package com.selvoro.video.player.plugin.control.modal

import androidx.core.os.bundleOf
import com.selvoro.video.player.R
import com.selvoro.video.player.internal.BasePlugin
import io.meltaria.player.base.Event
import io.meltaria.player.base.EventData
import io.meltaria.player.components.Core
import io.meltaria.player.components.LanguageInfo
import io.meltaria.player.components.SubtitleLanguage
import io.meltaria.player.plugin.PluginEntry

class TvSubtitleModalPlugin(core: Core) : BasePlugin(core, name) {
    companion object {
        const val name = "tvSubtitleModalPlugin"

        val entry = PluginEntry.Core(
            name = name,
            factory = { core -> TvSubtitleModalPlugin(core) },
        )
    }

    public override val idResource: Int
        get() = R.id.tv_subtitle_modal_plugin

    public override val options: Set<LanguageInfo>
        get() = core.activePlayback?.availableSubtitles.orEmpty().map {
            LanguageInfo(it)
        }.toSet()

    public override val selectedOption: LanguageInfo
        get() = core.activePlayback?.selectedSubtitle?.let { LanguageInfo(it) } ?: LanguageInfo(
            SubtitleLanguage.OFF.value
        )

    public override val titleResId: Int
        get() = R.string.tv_subtitle_modal_title

    public override fun onSelectOption(languageInfo: LanguageInfo) {
        // Without an active playback the selection is dropped and no event is sent.
        val currentPlayback = core.activePlayback ?: return

        // Picking the subtitle already in use returns early, so no DID_SELECT_SUBTITLE event fires
        // for a no-op.
        if (currentPlayback.selectedSubtitle == languageInfo.language) {
            return
        }

        currentPlayback.selectedSubtitle = languageInfo.language

        core.trigger(
            Event.DID_SELECT_SUBTITLE.value,
            bundleOf(
                EventData.SELECTED_SUBTITLE.value to languageInfo.language
            )
        )
    }
}
