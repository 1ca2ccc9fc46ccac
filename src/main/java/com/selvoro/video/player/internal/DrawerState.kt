package com.selvoro.video.player.internal

/**
 * A state of the drawer. Each event returns the state the drawer is in afterwards; hintSize is
 * the height of the drawer's hint in pixels.
 */
abstract class DrawerState(var hintSize: Int) {
    abstract fun onReset(): DrawerState
    abstract fun onShowing(): DrawerState
    abstract fun onHiding(): DrawerState
    abstract fun onOpened(): DrawerState
    abstract fun onClosed(): DrawerState
    abstract fun onDismissed(): DrawerState
    abstract fun onControlsChanged(isMediaControlVisible: Boolean, isScrubbing: Boolean): DrawerState
}
