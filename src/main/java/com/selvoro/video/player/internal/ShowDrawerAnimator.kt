package com.selvoro.video.player.internal

import androidx.constraintlayout.widget.ConstraintLayout
import com.selvoro.video.player.plugin.core.drawer.DrawerStyle
import io.meltaria.player.components.Core

/**
 * Opens the drawer in full: the drawer's views animate into the visible layout and the focus goes
 * into its content.
 */
internal class ShowDrawerAnimator(
    private val core: Core,
    private val drawerInteractionHandler: PlaybackController,
    private val drawerView: ConstraintLayout,
    private val hintSize: Int,
    private val drawerStyle: DrawerStyle,
    private val showCommand: () -> Unit,
    private val hideCommand: () -> Unit,
    private val drawerCallbacks: PlaybackCallbacks
) {
    fun animate(before: () -> Unit, after: () -> Unit): DrawerState =
        DrawerVisibleState(core, drawerInteractionHandler, drawerView, hintSize, drawerStyle, showCommand, hideCommand, drawerCallbacks)
            .animateDrawer(before) {
                after()
                drawerInteractionHandler.start()
            }
}
