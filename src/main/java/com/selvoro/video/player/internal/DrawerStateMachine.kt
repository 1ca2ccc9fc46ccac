package com.selvoro.video.player.internal

/**
 * A drawer state that lays the drawer out for itself: animateDrawer moves the drawer's views into
 * the state's layout, running before as it starts and after once it ends, and returns the state.
 */
internal interface DrawerStateMachine {
    fun animateDrawer(before: () -> Unit = {}, after: () -> Unit = {}): DrawerState

    fun animate(before: () -> Unit = {}, after: () -> Unit = {}): DrawerState = animateDrawer(before, after)
}
