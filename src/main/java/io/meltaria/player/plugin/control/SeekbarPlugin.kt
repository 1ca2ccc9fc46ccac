/*
 * A bottom-panel seekbar made of four views stacked in a FrameLayout: a dark background spans the
 * width, and the buffered bar, position bar and scrubber are sized or shifted in pixels from
 * percentages. Each active-playback change rebinds the position, buffer and media-type listeners
 * on the new playback and decides visibility again. While dragging is set, position events are
 * ignored so they do not overwrite the finger's spot, and the seek happens only on ACTION_UP.
 * Showing and hiding go through visibilityHandler.
 */
package io.meltaria.player.plugin.control

import android.graphics.Color
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.NamedType
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry

/**
 * Draws the position and the buffer of the active playback (their events carry a "percentage"
 * from 0 to 100) over the width of backgroundView, and seeks to where a drag across it ends. It is
 * presented for VOD only.
 */
open class SeekbarPlugin(core: Core) : MediaControl.Plugin(core, name) {

    companion object : NamedType {
        override val name = "seekbar"

        val entry = PluginEntry.Core(name) { core -> SeekbarPlugin(core) }

        private const val BAR_HEIGHT_DP = 4
        private const val SCRUBBER_SIZE_DP = 12
    }

    override val panel = Panel.BOTTOM
    override val position = Position.NONE

    open val backgroundView: View by lazy { bar(Color.DKGRAY) }
    open val bufferedBar: View by lazy { bar(Color.LTGRAY) }
    open val positionBar: View by lazy { bar(Color.WHITE) }
    open val scrubberView: View by lazy { bar(Color.WHITE) }

    /**
     * The bars are 4 dp high and centred vertically, and the buffered and position bars start at
     * width 0. At density 2.0 the bars are 8 px and the scrubber 24 px, and the frame is at least
     * as tall as the scrubber.
     */
    override val view: ViewGroup by lazy {
        FrameLayout(applicationContext).apply {
            val density = resources.displayMetrics.density
            val barHeight = (BAR_HEIGHT_DP * density).toInt()
            val scrubberSize = (SCRUBBER_SIZE_DP * density).toInt()
            addView(backgroundView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight, Gravity.CENTER_VERTICAL))
            addView(bufferedBar, FrameLayout.LayoutParams(0, barHeight, Gravity.CENTER_VERTICAL))
            addView(positionBar, FrameLayout.LayoutParams(0, barHeight, Gravity.CENTER_VERTICAL))
            addView(scrubberView, FrameLayout.LayoutParams(scrubberSize, scrubberSize, Gravity.CENTER_VERTICAL))
            minimumHeight = scrubberSize
        }
    }

    open val visibilityHandler by lazy { DefaultVisibilityHandler(this) }

    /**
     * True from the first DOWN or MOVE that finds backgroundView laid out until UP or CANCEL.
     */
    var dragging = false
        private set

    /**
     * The last drag spot as 0 to 100, read on ACTION_UP to compute the seek.
     */
    private var dragPercentage = 0.0
    private val listenerIds = mutableListOf<String>()

    init {
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) { bindEventListeners() }
    }

    open fun bindEventListeners() {
        // Listeners on the previous playback are dropped first, so its events no longer move the
        // bars.
        listenerIds.forEach { stopListening(it) }
        listenerIds.clear()
        updateVisibility()
        core.activePlayback?.let { playback ->
            listenerIds += listenTo(playback, Event.DID_UPDATE_POSITION.value) {
                if (!dragging) updatePosition(it?.getDouble("percentage") ?: 0.0)
            }
            listenerIds += listenTo(playback, Event.DID_UPDATE_BUFFER.value) {
                // The buffer uses the same percentage-to-pixels rule as the position bar, against
                // backgroundView's width.
                setBarWidth(bufferedBar, recalculatePositionBarWidth(it?.getDouble("percentage") ?: 0.0))
            }
            listenerIds += listenTo(playback, Event.DID_CHANGE_MEDIA_TYPE.value) { updateVisibility() }
        }
    }

    override fun render() {
        super.render()
        view.setOnTouchListener { touched, motionEvent -> handleTouch(touched, motionEvent) }
        updateVisibility()
    }

    override fun show() {
        visibilityHandler.show()
    }

    override fun hide() {
        visibilityHandler.hide()
    }

    open fun shouldPresentSeekbar(): Boolean = core.activePlayback?.mediaType == Playback.MediaType.VOD

    open fun handleTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> updateDrag(motionEvent.x)
            MotionEvent.ACTION_UP -> {
                // The seek target is duration times the percentage over 100, truncated: a duration
                // of 600 released at 25.0 seeks to 150. The drag ends whether or not there is a
                // playback.
                core.activePlayback?.let { it.seek((it.duration * dragPercentage / 100).toInt()) }
                stopDrag()
            }
            MotionEvent.ACTION_CANCEL -> stopDrag()
        }
        // Every touch is consumed, including actions not handled above.
        return true
    }

    /**
     * Moves the bar to position, in pixels from the start of backgroundView.
     */
    open fun updateDrag(position: Float) {
        // Before layout the width is 0, so the touch is ignored, dragging stays as it was, and no
        // division by zero happens.
        val width = backgroundView.width.takeIf { it > 0 } ?: return
        dragging = true
        // x = 150 on a 600 px background gives 25.0; touches left of the bar or past its end clamp
        // to 0 or 100.
        dragPercentage = (position * 100.0 / width).coerceIn(0.0, 100.0)
        updatePosition(dragPercentage)
    }

    open fun stopDrag() {
        dragging = false
    }

    open fun updatePosition(percentage: Double) {
        val width = recalculatePositionBarWidth(percentage)
        setBarWidth(positionBar, width)
        // Centres the scrubber on the end of the position bar: with a 300 px bar and a 24 px
        // scrubber, it moves to 288.
        scrubberView.translationX = width - scrubberView.width / 2f
    }

    /**
     * The width in pixels that percentage (0 to 100) takes of backgroundView.
     */
    fun recalculatePositionBarWidth(percentage: Double): Int =
        (backgroundView.width * percentage.coerceIn(0.0, 100.0) / 100).toInt()

    fun removeGlobalLayoutListener(listener: ViewTreeObserver.OnGlobalLayoutListener?) {
        listener?.let { view.viewTreeObserver.removeOnGlobalLayoutListener(it) }
    }

    private fun updateVisibility() {
        if (shouldPresentSeekbar()) show() else hide()
    }

    private fun setBarWidth(bar: View, width: Int) {
        // Assigning layoutParams again, rather than only changing its width field, makes the view
        // request a new layout.
        bar.layoutParams = bar.layoutParams.apply { this.width = width }
    }

    private fun bar(color: Int) = View(applicationContext).apply { setBackgroundColor(color) }
}
