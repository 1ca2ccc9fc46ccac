/*
 * Lets TvMediaControl.entry build a control from a Core. invoke just delegates to create.
 */
package com.selvoro.video.player.plugin

import io.meltaria.player.components.Core

internal object TvMediaControlFactory : (Core) -> TvMediaControl {

    override fun invoke(core: Core): TvMediaControl = create(core)

    fun create(core: Core) = TvMediaControl(core)
}
