/*
 * Turns core show and hide events into one occlusion flag sent to playbacks. Each event handler
 * sets one private flag and then recomputes the result from all three flags, so only the latest
 * state of each flag counts, not the order the events arrived in.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.base.InternalEvent as BaseEvent
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Core
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.core.CorePlugin

/**
 * Tells every playback that it is occluded while the media control or the drawer is visible,
 * or, on mobile only, while a modal is open.
 */
class SubtitleOcclusionPlugin(
    core: Core,
    private val platformInfo: PlatformInfo = DefaultDependencyGraph.dependencies
        .getValue(PlatformInfo::class)() as PlatformInfo,
) : CorePlugin(core, name = NAME) {

    init {
        listenTo(
            core,
            InternalEvent.WILL_SHOW_MEDIA_CONTROL.value,
        ) {
            setMediaControlVisible(true)
        }

        listenTo(
            core,
            InternalEvent.WILL_HIDE_MEDIA_CONTROL.value,
        ) {
            setMediaControlVisible(false)
        }

        listenTo(
            core,
            BaseEvent.WILL_SHOW_DRAWER.value,
        ) {
            applyDrawerVisible(true)
        }

        listenTo(
            core,
            BaseEvent.WILL_HIDE_DRAWER.value,
        ) {
            applyDrawerVisible(false)
        }

        listenTo(
            core,
            InternalEvent.OPEN_MODAL.value,
        ) {
            applyModalOpen(true)
        }

        listenTo(
            core,
            InternalEvent.CLOSE_MODAL.value,
        ) {
            applyModalOpen(false)
        }
    }

    /**
     * All flags start false, so playbacks are not told they are occluded until a show or open
     * event arrives.
     */
    private var mediaControlVisible: Boolean = false
    private var drawerVisible: Boolean = false
    private var modalOpen: Boolean = false

    private fun updatePlaybackOcclusion() {
        val isMobile = platformInfo.platform == "mobile"
        // For example, with the drawer closing while the media control is still shown, this stays
        // true; an open modal on a platform other than "mobile" adds nothing.
        val isOccluded = mediaControlVisible || drawerVisible || (modalOpen && isMobile)

        // Containers without a playback are skipped, and every remaining playback gets the same
        // value, even if it has not changed.
        core.containers
            .mapNotNull { container -> container.playback }
            .forEach { playback -> playback.onPlaybackOcclusionChanged(isOccluded) }
    }

    private fun applyDrawerVisible(value: Boolean) {
        drawerVisible = value
        updatePlaybackOcclusion()
    }

    private fun setMediaControlVisible(value: Boolean) {
        mediaControlVisible = value
        updatePlaybackOcclusion()
    }

    private fun applyModalOpen(value: Boolean) {
        modalOpen = value
        updatePlaybackOcclusion()
    }

    companion object {
        private const val NAME: String = "SubtitleOcclusionPlugin"

        /**
         * The factory passes only the core, so the platform info comes from the default dependency
         * graph.
         */
        val pluginEntry: PluginEntry.Core = PluginEntry.Core(
            name = NAME,
            factory = { SubtitleOcclusionPlugin(it) },
        )
    }
}
