/*
 * A TV form of the video info panel that shows itself each time its labels are refreshed and
 * whenever the media control appears. When scrubbing begins it fades out and then hides.
 */
package com.selvoro.video.player.plugin.control

import com.selvoro.video.player.R
import io.meltaria.player.components.Core
import io.meltaria.player.extensions.animate
import io.meltaria.player.plugin.PluginEntry

class TvVideoInfoPlugin(core: Core) : VideoInfoPlugin(core) {

  companion object {
    const val name = "tvVideoInfoPlugin"
    val entry = PluginEntry.Core(name, ::TvVideoInfoPlugin)
  }

  override fun configureVideoInfo() {
    super.configureVideoInfo()
    // configureVideoInfo runs on render and after each loaded resource, so every refresh also
    // shows the panel.
    show()
  }

  override fun bindCoreEvents() {
    // Calling super first keeps the base listener for active playback changes.
    super.bindCoreEvents()
    listenTo(core, com.selvoro.video.player.base.InternalEvent.WILL_BEGIN_SCRUBBING.value) {
      onWillBeginScrubbing()
    }
    listenTo(core, io.meltaria.player.base.InternalEvent.WILL_SHOW_MEDIA_CONTROL.value) {
      show()
    }
  }

  private fun onWillBeginScrubbing() {
    // The old animation's listener is cleared before cancelling, so its callback cannot hide the
    // panel again later.
    removeCallbackAndAnimation()
    view.animate(R.anim.anim_default_fade_out) {
      hide()
    }
  }

  private fun removeCallbackAndAnimation() {
    view.animation?.setAnimationListener(null)
    view.animation?.cancel()
  }
}
