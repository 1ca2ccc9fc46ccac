/*
 * Shows and hides a skip button during the stretch of playback between two kinds of cuepoint, and
 * on click seeks past that stretch. Core events for active container and playback changes
 * re-register listeners on the new objects and keep their ids, so the old ones can be removed.
 * Cuepoints loaded on the container become a CuepointTimeRange. Position updates during playback
 * pass the current second and the state machine to that range. The state machine holds this plugin
 * as its SkipButtonView, and core events for media control, scrubbing, fullscreen and modal panels
 * move it between button states.
 */
package com.selvoro.video.player.plugin.control.skipButton

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.RelativeLayout
import android.widget.TextView
import com.selvoro.video.player.R
import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.base.PlayerEventData
import com.selvoro.video.player.internal.CuepointTimeRange
import com.selvoro.video.player.plugin.container.Cuepoint
import com.selvoro.video.player.plugin.control.skipButton.stateMachine.SkipButtonStateMachine
import com.selvoro.video.player.util.FontProvider
import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.extensions.animate
import io.meltaria.player.plugin.UIPlugin
import io.meltaria.player.plugin.core.UICorePlugin

/**
 * Subclasses choose which cuepoint types open and close the skip range, and which string resource
 * labels the button.
 */
internal abstract class SkipButtonPlugin(
    core: Core,
    name: String,
    val startCuepointType: String,
    val endCuepointType: String,
    private val textContent: Int
) : UICorePlugin(core, name = name), SkipButtonView {

    private val typeface by lazy { FontProvider.getOpenSansRegular(BaseObject.applicationContext) }

    private var cuepointSkipInterval: CuepointTimeRange? = null

    /**
     * Negated so that moveToTop shifts the button upward: a dimension of 16px gives translationY
     * -16, while moveToBottom returns it to 0.
     */
    private val paddingBump = -applicationContext.resources.getDimension(R.dimen.skip_button_container_padding_bump)

    private var animation: Animation? = null

    private val stateMachine by lazy {
        SkipButtonStateMachine(this)
    }

    private val textView by lazy {
        view.findViewById<View>(R.id.skip_button_text) as TextView
    }

    /**
     * Ids of listeners added to the current container or playback, kept so stopContainerEvents and
     * stopPlaybackEvents remove only those when the active object changes or the plugin is
     * destroyed.
     */
    protected val containerListenerIds = mutableListOf<String>()
    protected val playbackListenerIds = mutableListOf<String>()

    override val view: RelativeLayout by lazy {
        LayoutInflater.from(applicationContext)
            .inflate(R.layout.skip_button_plugin, null) as RelativeLayout
    }

    init {
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_CONTAINER.value) { setupContainerEvents() }
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) {
            // The state machine is reset before listening to the new playback, so no button state
            // carries over from the previous one.
            stateMachine.reset()
            setupPlaybackEvents()
        }
        // Media control showing and hiding, scrubbing, fullscreen changes and modal panels each
        // move the state machine to a matching state, which decides how the button is placed or
        // shown.
        listenTo(core, InternalEvent.WILL_SHOW_MEDIA_CONTROL.value) { stateMachine.advanceToTopShown() }
        listenTo(core, InternalEvent.WILL_HIDE_MEDIA_CONTROL.value) { stateMachine.advanceToBottomHidden() }
        listenTo(
            core,
            com.selvoro.video.player.base.InternalEvent.WILL_BEGIN_SCRUBBING.value
        ) { stateMachine.advanceToHidden() }
        listenTo(
            core,
            com.selvoro.video.player.base.InternalEvent.DID_FINISH_SCRUBBING.value
        ) { stateMachine.advanceToTopHidden() }
        listenTo(
            core,
            InternalEvent.DID_ENTER_FULLSCREEN.value
        ) { stateMachine.advanceToShownFromHidden() }
        listenTo(
            core,
            InternalEvent.DID_EXIT_FULLSCREEN.value
        ) { stateMachine.advanceToShownFromHidden() }
        listenTo(
            core,
            InternalEvent.DID_OPEN_MODAL_PANEL.value
        ) { stateMachine.advanceToFadingFromShown() }
        listenTo(
            core,
            InternalEvent.DID_CLOSE_MODAL_PANEL.value
        ) { stateMachine.advanceToHiddenFromFading() }
    }

    private fun createBundle() =
        Bundle().apply {
            putString(PlayerEventData.SKIP_BUTTON_LABEL.value, name)
        }

    private fun handleClick() {
        skip { trigger ->
            trigger(PlayerEvent.SKIP_BUTTON_CLICKED.value, createBundle())
        }
    }

    /**
     * If the bundle or the array is missing, the range is still replaced, built from two null
     * cuepoints.
     */
    private fun handleLoadedCuepoints(eventProps: Bundle?) {
        val cuepoints = (eventProps?.getParcelableArray(
            PlayerEventData.CUEPOINTS_LOADED.value
        ) as? Array<*>)?.filterIsInstance<Cuepoint>()

        var startCuepoint: Cuepoint? = null

        var endCuepoint: Cuepoint? = null

        // Each matching cuepoint overwrites the previous one, so the last start-type and last
        // end-type cuepoints in the array win.
        cuepoints?.forEach {
            when (it.type) {
                startCuepointType -> {
                    startCuepoint = it
                }
                endCuepointType -> {
                    endCuepoint = it
                }
            }
        }

        cuepointSkipInterval = CuepointTimeRange(startCuepoint, endCuepoint)
    }

    private fun handlePositionUpdate(eventProps: Bundle?) {
        eventProps?.let {
            // A missing time key yields NaN and leaves the whole handler without dispatching.
            // Otherwise the seconds are truncated, so 12.9 becomes 12.
            val time = it.getDouble("time", Double.NaN).let { value ->
                if (value.isNaN()) return

                value.toInt()
            }

            // Position updates while paused or stalled do not change the button state.
            if (core.activePlayback?.state == Playback.State.PLAYING) {
                cuepointSkipInterval?.dispatchState(time, stateMachine)
            }
        }
    }

    private fun hideWithFade() {
        // hide() is passed as the callback to animate rather than called before the fade starts.
        animation = view.animate(R.anim.skip_button_fade_out) { hide() }
    }

    private fun resetCuepoints() {
        cuepointSkipInterval = null
    }

    private fun showWithFade() {
        show()
        animation = view.animate(R.anim.skip_button_fade_in)
    }

    private fun stopContainerEvents() {
        containerListenerIds.forEach { stopListening(it) }
        containerListenerIds.clear()
    }

    private fun stopPlaybackEvents() {
        playbackListenerIds.forEach { stopListening(it) }
        playbackListenerIds.clear()
    }

    private fun translateButton(yCoordinate: Float) {
        view.translationY = yCoordinate
    }

    private fun translateButtonWithAnimation(yCoordinate: Float) {
        ObjectAnimator.ofFloat(view, "translationY", yCoordinate).apply {
            duration = 200L
            start()
        }
    }

    /**
     * Detaches the listener from the last started fade, so its completion no longer reaches this
     * plugin after a newer show or hide.
     */
    private fun unregisterAnimationListener() {
        animation?.setAnimationListener(null)
        animation = null
    }

    override fun destroy() {
        resetCuepoints()
        stopContainerEvents()
        stopPlaybackEvents()

        super.destroy()
    }

    override fun hide(animated: Boolean) {
        unregisterAnimationListener()

        // Only a visible button is hidden, so repeated hide calls do not restart the fade-out.
        if (visibility == UIPlugin.Visibility.VISIBLE) {
            when {
                animated -> hideWithFade()
                !animated -> hide()
            }
        }
    }

    override fun moveToBottom(animated: Boolean) {
        when {
            animated -> translateButtonWithAnimation(0f)
            !animated -> translateButton(0f)
        }
    }

    override fun moveToTop(animated: Boolean) {
        when {
            animated -> translateButtonWithAnimation(paddingBump)
            !animated -> translateButton(paddingBump)
        }
    }

    override fun render() {
        // The button starts hidden until the state machine shows it.
        hide()

        textView.apply {
            this.typeface = this@SkipButtonPlugin.typeface
            setText(textContent)

            setOnClickListener { handleClick() }
        }
    }

    protected open fun setupContainerEvents() {
        // Clearing first keeps repeated container changes from stacking duplicate cuepoint and
        // source listeners.
        stopContainerEvents()

        core.activeContainer?.let { container ->
            containerListenerIds.add(listenTo(
                container,
                PlayerEvent.DID_LOAD_CUEPOINTS.value
            ) { eventProps ->
                handleLoadedCuepoints(eventProps)
            })

            containerListenerIds.add(listenTo(
                container,
                InternalEvent.WILL_LOAD_SOURCE.value
            ) { stateMachine.reset() })
        }
    }

    protected open fun setupPlaybackEvents() {
        stopPlaybackEvents()
        core.activePlayback?.let { playback ->
            playbackListenerIds.add(listenTo(
                playback,
                com.selvoro.video.player.base.InternalEvent.WILL_LOAD_MEDIA_METADATA.value
            ) {
                // New media metadata drops the old range, so the previous media's cuepoints cannot
                // drive the button or a skip.
                resetCuepoints()
            })

            playbackListenerIds.add(listenTo(
                playback,
                Event.DID_UPDATE_POSITION.value
            ) { eventProps -> handlePositionUpdate(eventProps) })
        }
    }

    override fun show(animated: Boolean) {
        view.bringToFront()
        unregisterAnimationListener()

        when {
            animated -> showWithFade()
            !animated -> show()
        }

        // Fires on every show call, animated or not, labelled with the plugin's name.
        core.activeContainer?.trigger(PlayerEvent.DID_SHOW_SKIP_BUTTON.value, createBundle())
    }

    // Hands the active container's trigger to thenRun, then seeks the active playback
    protected fun skip(thenRun: ((String, Bundle?) -> Unit) -> Unit) {
        // Does nothing when no range has been loaded or the range has no end position.
        val interval = cuepointSkipInterval ?: return
        val seekPosition = interval.endSecondsOrNull ?: return

        // The click event is triggered through the container before the seek, so listeners see it
        // ahead of the position jump.
        core.activeContainer?.let { container -> thenRun(container::trigger) }
        core.activePlayback?.seek(seekPosition)
    }
}
