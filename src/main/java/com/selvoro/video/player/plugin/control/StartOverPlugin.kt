/*
 * Shows a button that seeks back to the start of the current live program. It listens to the core
 * for changes of the active playback and container, and each time moves its listeners onto the new
 * object, removing the old ones through the stored listener ids. The container supplies the
 * current program. Each playback position update, scrub and resize re-checks whether a positive
 * seek position exists and DVR is available, and fades the button in or out to match. A click
 * triggers an event on the container and then seeks the playback.
 */
package com.selvoro.video.player.plugin.control

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selvoro.video.player.R
import com.selvoro.video.player.base.InternalEvent.DID_CHANGE_CURRENT_PROGRAM
import com.selvoro.video.player.base.InternalEvent.DID_FINISH_SCRUBBING
import com.selvoro.video.player.base.InternalEvent.WILL_BEGIN_SCRUBBING
import com.selvoro.video.player.base.InternalEventData.CURRENT_LIVE_PROGRAM
import com.selvoro.video.player.base.PlayerEvent.START_OVER_BUTTON_CLICKED
import com.selvoro.video.player.internal.LiveProgram
import io.meltaria.player.base.AspectRatio
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent.DID_CHANGE_ACTIVE_CONTAINER
import io.meltaria.player.base.InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK
import io.meltaria.player.components.Core
import io.meltaria.player.extensions.animate
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.UIPlugin
import io.meltaria.player.plugin.control.MediaControl
import io.meltaria.player.utils.getAspectRatio

class StartOverPlugin(core: Core) : MediaControl.Element(core, name) {

    override val panel: MediaControl.Element.Panel = MediaControl.Element.Panel.NONE

    /**
     * Inflating against a new ConstraintLayout with attachToRoot false gives the view
     * ConstraintLayout.LayoutParams, which setUpViewMargins later casts to.
     */
    override val view: TextView by lazy {
        val layout = ConstraintLayout(applicationContext)
        LayoutInflater.from(applicationContext)
            .inflate(R.layout.start_over_plugin, layout, false) as TextView
    }

    /**
     * Set from each container program update and cleared when playback stops, so later seek
     * calculations return null until a new program arrives.
     */
    private var currentProgram: LiveProgram? = null
    private val containerListenerIds = mutableListOf<String>()
    private val playbackListenerIds = mutableListOf<String>()
    /**
     * True while a fade-out animation runs, so repeated position updates do not start it again.
     */
    private var isHiding = false

    init {
        bindCoreEvents()
    }

    override fun render() {
        super.render()
        // Starts hidden until a program update shows that a seek is possible.
        hide()
        view.setOnClickListener {
            handleClick()
        }
    }

    private fun bindContainerEvents() {
        // Removes the previous container's listener first, so only the newest container drives
        // program updates.
        stopContainerEvents()

        core.activeContainer?.also { activeContainer ->
            containerListenerIds.add(
                this.listenTo(
                    activeContainer,
                    DID_CHANGE_CURRENT_PROGRAM.value
                ) { bundle -> handleUpdateLiveProgram(bundle) })
        }
    }

    private fun bindCoreEvents() {
        this.listenTo(core, DID_CHANGE_ACTIVE_PLAYBACK.value) { bindPlaybackEvents() }
        this.listenTo(core, DID_CHANGE_ACTIVE_CONTAINER.value) { bindContainerEvents() }
        this.listenTo(core, Event.DID_RESIZE.value) { bundle ->
            updateText()
            setUpViewMargins(bundle.getAspectRatio())
        }
        this.listenTo(core, WILL_BEGIN_SCRUBBING.value) {
            // Skipped when already hidden, so scrubbing never plays a fade-out on an invisible
            // view.
            if (isVisible()) fadeOut()
        }
        // Scrubbing may have changed the position, so visibility is decided again from a fresh
        // seek calculation.
        this.listenTo(core, DID_FINISH_SCRUBBING.value) { safeShow() }
    }

    private fun bindPlaybackEvents() {
        stopPlaybackEvents()

        core.activePlayback?.also { activePlayback ->
            playbackListenerIds.add(this.listenTo(activePlayback, Event.DID_UPDATE_POSITION.value) {
                safeHide()
            })

            playbackListenerIds.add(this.listenTo(activePlayback, Event.DID_STOP.value) {
                // Stopping hides the button and forgets the program.
                resetStartOver()
            })
        }
    }

    // Playback position at which the current program started
    private fun calculateSeekTime(): Int? =
        currentProgram?.let { currentProgram ->
            core.activePlayback?.currentTime?.let { currenteTime ->
                val adJustedTime = (currenteTime - currentProgram.startTime).toInt()
                // Example: currentTime 1000 and startTime 400 give 600 elapsed; with position 3600
                // the result is 3000. The result is null without a program or playback.
                core.activePlayback?.let { playback -> (playback.position - adJustedTime).toInt() }
            }
        }

    private fun fadeIn() {
        view.animate(
            animation = R.anim.anim_start_over_fade_in,
            onEnd = { show() }
        )
    }

    private fun fadeOut() {
        isHiding = true
        view.animate(
            animation = R.anim.anim_start_over_fade_out,
            onEnd = {
                isHiding = false
                hide()
            }
        )
    }

    /**
     * Only a strictly positive seek position counts as seekable; zero, negative or null runs
     * isNotSeekable. Both callbacks default to no-ops, so callers pass only the branch they need.
     */
    private fun givenProgram(isSeekable: (Int) -> Unit = { }, isNotSeekable: () -> Unit = { }) = calculateSeekTime()?.let { seekPosition ->
        if (seekPosition > 0) {
            isSeekable(seekPosition)
        } else {
            isNotSeekable()
        }
    } ?: isNotSeekable()

    private fun handleClick() = givenProgram(isSeekable = { seekPosition ->
        core.activeContainer?.trigger(START_OVER_BUTTON_CLICKED.value)
        core.activePlayback?.seek(seekPosition)
    })

    private fun handleUpdateLiveProgram(bundle: Bundle?) {
        currentProgram = bundle?.getParcelable(CURRENT_LIVE_PROGRAM.value)
        // The condition is null when the bundle has no program or DVR is unavailable, and either
        // case fades the button out.
        if (currentProgram?.let { if (isDvrAvailable()) currentProgram else null } == null) {
            fadeOut()
        } else {
            givenProgram({ show() }, { fadeOut() })
        }
    }

    private fun isDvrAvailable() : Boolean = core.activePlayback?.isDvrAvailable ?: false

    private fun isVisible(): Boolean = visibility == UIPlugin.Visibility.VISIBLE

    private fun resetStartOver() {
        hide()
        currentProgram = null
    }

    private fun safeHide() {
        // Runs on every position update and only hides; once the seek position is no longer
        // positive the button fades out.
        if (isVisible() && !isHiding) {
            givenProgram(isNotSeekable = { fadeOut() })
        }
    }

    private fun safeShow() {
        if (isDvrAvailable()) {
            // Fades in only when a positive seek position exists; otherwise nothing changes.
            givenProgram({ fadeIn() })
        }
    }

    private fun setUpViewMargins(aspectRatio: AspectRatio?) {
        val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.let { params ->
            params.setMargins(0,0,0,
                applicationContext.resources.getDimensionPixelOffset(
                    if (aspectRatio == AspectRatio.VERTICAL) {
                        // Vertical aspect ratio uses its own bottom-margin dimension; every other
                        // ratio, including null, uses the default one.
                        R.dimen.start_over_watch_now_vertical_bottom_margin
                    } else {
                        R.dimen.start_over_watch_now_bottom_margin
                    }
                )
            )
        }

        // Assigning the params back makes the view apply the new bottom margin.
        view.layoutParams = layoutParams
    }

    private fun stopContainerEvents() {
        containerListenerIds.forEach {
            stopListening(it)
        }

        containerListenerIds.clear()
    }

    private fun stopPlaybackEvents() {
        playbackListenerIds.forEach {
            stopListening(it)
        }

        playbackListenerIds.clear()
    }

    private fun updateText() {
        view.setText(R.string.start_over)
        // The content description copies the text so accessibility services read the same label.
        view.contentDescription = view.text
    }

    companion object {
        const val name = "startOver"
        /**
         * Registers a factory that builds this plugin from a Core under the shared name.
         */
        val entry = PluginEntry.Core(name, ::StartOverPlugin)
    }
}
