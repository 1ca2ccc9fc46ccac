package com.selvoro.video.player.plugin.control.modal

import android.os.Bundle
import android.view.View
import com.selvoro.video.player.base.InternalEvent
import io.meltaria.player.components.Core
import io.meltaria.player.plugin.core.UICorePlugin

abstract class ModalPlugin2(core: Core, name: String) : UICorePlugin(core, name = name) {

  abstract val detailView: View?

  // Asks the core to close the modal that shows this plugin's detail view
  fun closePluginMainView() {
    Bundle().run {
      // Bundle needs a Serializable value, so detailView is wrapped in a HashMap under the same
      // key.
      putSerializable("pluginView", hashMapOf("pluginView" to detailView))
      core.trigger(InternalEvent.CLOSE_MODAL_PLUGIN.value, this)
    }
  }
}
