/*
 * The outer family picks the drawer's immersion transition, the inner variant picks the header,
 * and only WithTitle carries a title string.
 */
package com.selvoro.video.player.plugin.core.drawer

sealed class DrawerStyle {
    sealed class PartialImmersion : DrawerStyle() {
        object NoTitle : PartialImmersion()
        object NoHeader : PartialImmersion()
        class WithTitle(val title: String) : PartialImmersion()
    }

    sealed class FullImmersion : DrawerStyle() {
        object NoTitle : FullImmersion()
        object NoHeader : FullImmersion()
        class WithTitle(val title: String) : FullImmersion()
    }
}
