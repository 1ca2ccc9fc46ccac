/*
 * Derives header padding from the drawer style: titled styles get no top padding, and styles
 * without a header get bottom padding.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.plugin.core.drawer.DrawerStyle

internal val DrawerStyle.headerTopPadding: Int
    get() {
        return if (this is DrawerStyle.PartialImmersion.WithTitle ||
            this is DrawerStyle.FullImmersion.WithTitle
        ) {
            0
        } else {
            4
        }
    }

internal val DrawerStyle.headerBottomPadding: Int
    get() {
        // Full immersion without a header gets 8, partial immersion without a header gets 4, and
        // any other style gets 0.
        return when (this) {
            is DrawerStyle.FullImmersion.NoHeader -> 8
            is DrawerStyle.PartialImmersion.NoHeader -> 4
            else -> 0
        }
    }
