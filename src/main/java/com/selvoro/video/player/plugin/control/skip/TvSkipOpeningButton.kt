package com.selvoro.video.player.plugin.control.skip

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.selvoro.video.player.R
import com.selvoro.video.player.base.InternalEvent
import com.selvoro.video.player.base.InternalEventData
import com.selvoro.video.player.plugin.control.skipButton.SkipButtonPlugin
import io.meltaria.player.components.Core
import io.meltaria.player.plugin.PluginEntry

internal class TvSkipOpeningButton(core: Core) : SkipButtonPlugin(
    core = core,
    name = "tvSkipOpeningButton",
    startCuepointType = "opening_start",
    endCuepointType = "opening_end",
    textContent = R.string.skip_intro,
) {

    companion object {
        val entry = PluginEntry.Core(
            name = "tvSkipOpeningButton",
            factory = ::TvSkipOpeningButton
        )
    }

    /**
     * Focus goes to this button only when the request names this plugin. Any other name, or a null
     * bundle, clears focus here instead.
     */
    private fun onFocusRequested(bundle: Bundle?) {
        when (bundle?.getString(InternalEventData.PLUGIN_NAME.value)) {
            entry.name -> requestFocusOnView()
            else -> clearFocus()
        }
    }

    /**
     * Inflated against a detached ConstraintLayout with attachToRoot false. The cast requires the
     * layout root to be a RelativeLayout.
     */
    override val view: RelativeLayout by lazy {
        LayoutInflater.from(applicationContext)
            .inflate(
                R.layout.tv_skip_opening_button,
                ConstraintLayout(applicationContext),
                false
            ).apply {
                // The view takes the id of its skip button.
                id = R.id.skip_opening
            } as RelativeLayout
    }

    init {
        listenTo(core, InternalEvent.REQUEST_FOCUS.value) { bundle ->
            onFocusRequested(bundle)
        }
    }

    /**
     * Focus is requested after super.show so it lands on the view once shown.
     */
    override fun show(animated: Boolean) {
        super.show(animated)
        requestFocusOnView()
    }

    private fun requestFocusOnView() = view.requestFocus()

    private fun clearFocus() = view.clearFocus()
}
