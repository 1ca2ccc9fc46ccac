/*
 * Shows a centred indeterminate spinner over the player while the active playback stalls, is about
 * to play, or loads or is about to play an ad. It hides the spinner on play, stop, pause,
 * completion, error, ad playing and ad-content removal. Core listeners rebind everything when the
 * active container changes, and they also block the spinner while a modal panel is open. A
 * container listener rebinds the playback listeners whenever the playback changes. Each rebind
 * hides the spinner, removes all listeners, and adds back the core, container and playback
 * listeners in that order.
 */
package com.selvoro.video.player.plugin.container

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.selvoro.video.player.R
import com.selvoro.video.player.base.PlayerEvent

import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.NamedType
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.UIPlugin.Visibility
import io.meltaria.player.plugin.core.UICorePlugin

open class PlayerLoadingPlugin(core: Core) : UICorePlugin(
    core,
    name = PlayerLoadingPlugin.name
) {

    companion object : NamedType {
        override val name = "spinner"
        val entry = PluginEntry.Core(name) { core -> PlayerLoadingPlugin(core) }
    }

    /**
     * This layout is created at construction from applicationContext and is returned as the
     * plugin's view.
     */
    private var spinnerLayout: LinearLayout? = LinearLayout(applicationContext)

    /**
     * False while a modal panel is open. startAnimating checks it, so stalling events cannot show
     * the spinner under the panel.
     */
    private var canShowLoading = true

    /**
     * Records playback listener ids so that destroy can remove them individually.
     */
    private val playbackListenerIds = mutableListOf<String>()

    /**
     * Enabling rebinds the core, container and playback listeners and any other state stops listening. The spinner is
     * hidden either way.
     */
    override var state: State = State.ENABLED
        set(value) {
            if (value == State.ENABLED) {
                bindLoadingVisibilityCallBacks()
            } else {
                stopListening()
            }
            // The spinner is hidden whichever state is set.
            visibility = Visibility.HIDDEN
            field = value
        }

    override var visibility: Visibility = Visibility.HIDDEN
        set(value) {
            if (value == Visibility.VISIBLE) {
                // Brings the spinner view in front of its sibling views so that it draws above
                // them.
                view?.apply {
                    bringToFront()
                }
                spinnerLayout?.visibility = View.VISIBLE
            } else {
                // INVISIBLE, unlike GONE, keeps the layout's space in its parent.
                spinnerLayout?.visibility = View.INVISIBLE
            }
            field = value
        }

    /**
     * This and stopAnimating are passed as handlers to many playback events. Every show goes
     * through the canShowLoading check.
     */
    private val startAnimating: (Bundle?) -> Unit = {
        if (canShowLoading) {
            visibility = Visibility.VISIBLE
        }
    }
    private val stopAnimating: (Bundle?) -> Unit = { visibility = Visibility.HIDDEN }

    /**
     * init binds only the core listeners. Container and playback listeners are added when the
     * active container changes or when the state is set to ENABLED.
     */
    init {
        setupSpinnerLayout()
        bindEventListeners()
    }

    /**
     * The order is: hide, remove every listener this plugin holds (playback ones included), add
     * the core listeners again, then listen for playback changes on the active container.
     */
    private fun bindContainerListeners() {
        stopAnimating(null)
        stopListening()
        bindEventListeners()
        core.activeContainer?.let { container ->
            listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value) { bindLoadingVisibilityCallBacks() }
        }
    }

    private fun bindEventListeners() {
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_CONTAINER.value) { bindContainerListeners() }
        listenTo(core, InternalEvent.DID_OPEN_MODAL_PANEL.value) { canShowLoading = false }
        listenTo(core, InternalEvent.DID_CLOSE_MODAL_PANEL.value) { checkIfShouldShowLoading() }
    }

    /**
     * Delegates to bindContainerListeners for hiding, clearing and rebinding the core and
     * container listeners, then adds the playback listeners. If there is no active playback, only
     * the core and container listeners remain.
     */
    private fun bindLoadingVisibilityCallBacks() {
        stopAnimating(null)
        stopListening()
        bindContainerListeners()
        core.activeContainer?.playback?.let {
            val ids = arrayOf(
                listenTo(it, Event.STALLING.value, startAnimating),
                listenTo(it, Event.WILL_PLAY.value, startAnimating),
                listenTo(it, Event.PLAYING.value, stopAnimating),
                listenTo(it, Event.DID_STOP.value, stopAnimating),
                listenTo(it, Event.DID_PAUSE.value, stopAnimating),
                listenTo(it, Event.DID_COMPLETE.value, stopAnimating),
                listenTo(it, Event.ERROR.value, stopAnimating),
                listenTo(it, PlayerEvent.DID_LOAD_AD.value, startAnimating),
                listenTo(it, PlayerEvent.WILL_PLAY_AD.value, startAnimating),
                listenTo(it, PlayerEvent.PLAYING_AD.value, stopAnimating),
                listenTo(it, PlayerEvent.DFP_WILL_REMOVE_AD_CONTENT.value, stopAnimating)
            )

            playbackListenerIds.addAll(ids.toList())
        }
    }

    /**
     * Runs when the modal panel closes. If the playback is already stalling, the spinner is shown
     * at once, because no new STALLING event may follow.
     */
    private fun checkIfShouldShowLoading() {
        canShowLoading = true
        val state = core.activeContainer?.playback?.state
        if (state == Playback.State.STALLING) {
            startAnimating(null)
        }
    }

    private fun createProgressbar(context: Context): ProgressBar {
        // The animated vector drawable serves as the bar's indeterminate animation. The id gives
        // the bar a fixed resource id inside the layout.
        return ProgressBar(context).apply {
            id = R.id.progress_bar
            indeterminateDrawable = AnimatedVectorDrawableCompat.create(
                context,
                R.drawable.vector_spinner_animation
            )
        }
    }

    private fun setupSpinnerLayout() {
        spinnerLayout?.apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Centres the progress bar inside the full-size layout.
            gravity = Gravity.CENTER
            addView(createProgressbar(applicationContext))
        }
    }

    private fun stopPlaybackListeners() {
        playbackListenerIds.forEach { stopListening(it) }
        playbackListenerIds.clear()
    }

    /**
     * Removes the tracked playback listeners before the base class cleans up.
     */
    override fun destroy() {
        stopPlaybackListeners()
        super.destroy()
    }

    override val view: View?
        get() = spinnerLayout
}
