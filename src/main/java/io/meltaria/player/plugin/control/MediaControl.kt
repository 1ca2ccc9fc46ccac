/*
 * Builds the control view as a ConstraintLayout with a top and a bottom PanelLayout, and fills
 * them on render() from the core's Element and Plugin instances. Visibility follows a timer and
 * fade cycle. show() posts hideRunnable on the main-thread handler. hide() starts a fade animator,
 * and endHide() completes the hide when the fade ends. hideAnimationEnded, hideAnimator and
 * showDuration carry state between these steps. A pause listener is re-bound to each new active
 * playback.
 */
package io.meltaria.player.plugin.control

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.animation.doOnEnd
import androidx.core.content.ContextCompat
import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.MeltariaOption
import io.meltaria.player.base.NamedType
import io.meltaria.player.base.keys.Key
import io.meltaria.player.components.Core
import io.meltaria.player.extensions.extractInputKey
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.UIPlugin
import io.meltaria.player.plugin.core.UICorePlugin

/**
 * The controls laid over the playback. On render it places the views of the core's elements and
 * plugins in its panels, in the order MeltariaOption.MEDIA_CONTROL_PLUGINS names them (the rest
 * after, in load order); elements of Element.Panel.NONE go straight into its own view. It shows on
 * an input key that is not in invalidActivationKeys and on a pause, and hides again after the
 * duration given to show() passes without input.
 */
open class MediaControl(core: Core, name: String = Companion.name) : UICorePlugin(core, name) {

    companion object : NamedType {
        override val name = "mediaControl"

        val entry = PluginEntry.Core(name) { core -> MediaControl(core) }

        /**
         * Used by show() without an argument and as the starting showDuration.
         */
        private const val DEFAULT_SHOW_DURATION = 3000L
        private const val HIDE_ANIMATION_DURATION = 300L
    }

    /**
     * A control element with a place of its own in the media control.
     */
    abstract class Element(core: Core, name: String) : UICorePlugin(core, name) {

        enum class Panel {
            TOP_LEFT, BOTTOM_LEFT, NONE
        }

        abstract val panel: Panel
    }

    /**
     * A control placed in a panel of the media control, at a position of it; Position.NONE spans
     * the panel.
     */
    abstract class Plugin(core: Core, name: String) : UICorePlugin(core, name) {

        enum class Panel {
            TOP, BOTTOM
        }

        enum class Position {
            LEFT, CENTER, RIGHT, NONE
        }

        abstract val panel: Panel
        abstract val position: Position
    }

    /**
     * Keys that do not open the control.
     */
    open val invalidActivationKeys: List<Key> = emptyList()

    val isVisible: Boolean
        get() = visibility == UIPlugin.Visibility.VISIBLE

    /**
     * This is false only between hide() starting the fade and endHide(). While it is false, hide()
     * returns early, and an input key reopens the control instead of extending the timer.
     */
    var hideAnimationEnded = true
        private set

    private val handler = Handler(Looper.getMainLooper())
    private val hideRunnable = Runnable { hide() }
    /**
     * Keeps the duration from the last show(duration), so that an input key restarts the timer
     * with the same length. For example, after show(5000) a key press hides the control 5000 ms
     * after the key.
     */
    private var showDuration = DEFAULT_SHOW_DURATION
    private var hideAnimator: Animator? = null
    /**
     * Holds the ids of the listeners on the current active playback, so that bindPlaybackEvents()
     * can remove them before listening to a new one.
     */
    private val playbackListenerIds = mutableListOf<String>()

    private val topPanel = PanelLayout()
    private val bottomPanel = PanelLayout()

    /**
     * The view starts GONE. Each panel has width 0 and is constrained to both the start and end of
     * the parent, so it stretches across the full width. The top panel is pinned to the top and
     * the bottom panel to the bottom.
     */
    override val view: ConstraintLayout by lazy {
        ConstraintLayout(applicationContext).apply {
            visibility = View.GONE
            addView(topPanel.layout, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            })
            addView(bottomPanel.layout, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            })
        }
    }

    init {
        listenTo(core, Event.DID_RECEIVE_INPUT_KEY.value) { handleInputKey(it) }
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) { bindPlaybackEvents() }
    }

    open fun handleDidPauseEvent() {
        show()
    }

    fun setBackground(context: Context, @DrawableRes resId: Int) {
        view.background = ContextCompat.getDrawable(context, resId)
    }

    override fun render() {
        super.render()
        // For example, "playButton, seekbar" becomes ["playButton", "seekbar"]. When the option is
        // missing or not a String, the list is empty.
        val order = (core.options[MeltariaOption.MEDIA_CONTROL_PLUGINS.value] as? String)
            ?.split(",")?.map { it.trim() } ?: emptyList()
        core.plugins
            .filter { it is Element || it is Plugin }
            .sortedBy { order.indexOf(it.name).takeIf { index -> index >= 0 } ?: order.size }
            .forEach { place(it as UICorePlugin) }
    }

    override fun show() {
        show(DEFAULT_SHOW_DURATION)
    }

    /**
     * Shows the control, or keeps it shown, and hides it once duration milliseconds pass without
     * input.
     */
    open fun show(duration: Long) {
        // Drops any pending hide so that only the timer posted below stays active.
        handler.removeCallbacks(hideRunnable)
        // Cancelling a running hide animation ends the hide at once, DID_HIDE included.
        hideAnimator?.cancel()
        // The WILL/DID show events fire only on an actual transition to visible, not when an
        // already visible control has its timer extended.
        if (!isVisible) {
            core.trigger(InternalEvent.WILL_SHOW_MEDIA_CONTROL.value)
            super.show()
            core.trigger(InternalEvent.DID_SHOW_MEDIA_CONTROL.value)
        }
        showDuration = duration
        handler.postDelayed(hideRunnable, duration)
    }

    override fun hide() {
        handler.removeCallbacks(hideRunnable)
        // Ignores a hide while the control is already hidden or while a fade is running.
        if (!isVisible || !hideAnimationEnded) return
        core.trigger(InternalEvent.WILL_HIDE_MEDIA_CONTROL.value)
        hideAnimationEnded = false
        // Fades the alpha to 0 over 300 ms. The view stays VISIBLE until endHide() runs.
        hideAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f).setDuration(HIDE_ANIMATION_DURATION).apply {
            doOnEnd { endHide() }
            start()
        }
    }

    override fun destroy() {
        handler.removeCallbacks(hideRunnable)
        // Listeners are removed before cancel(), so endHide() does not run during teardown and
        // DID_HIDE is not triggered.
        hideAnimator?.removeAllListeners()
        hideAnimator?.cancel()
        super.destroy()
    }

    private fun endHide() {
        hideAnimator = null
        hideAnimationEnded = true
        super.hide()
        // Restores the alpha after the view is hidden, so the next show() appears fully opaque.
        view.alpha = 1f
        core.trigger(InternalEvent.DID_HIDE_MEDIA_CONTROL.value)
    }

    private fun place(plugin: UICorePlugin) {
        // Views that are null or already attached, for example on a second render(), are skipped,
        // because addView throws for a view that already has a parent.
        val pluginView = plugin.view?.takeIf { it.parent == null } ?: return
        when (plugin) {
            is Element -> when (plugin.panel) {
                Element.Panel.TOP_LEFT -> topPanel.left.addView(pluginView)
                Element.Panel.BOTTOM_LEFT -> bottomPanel.left.addView(pluginView)
                Element.Panel.NONE -> view.addView(pluginView)
            }
            is Plugin -> {
                val panel = if (plugin.panel == Plugin.Panel.TOP) topPanel else bottomPanel
                when (plugin.position) {
                    Plugin.Position.LEFT -> panel.left.addView(pluginView)
                    Plugin.Position.CENTER -> panel.center.addView(pluginView)
                    Plugin.Position.RIGHT -> panel.right.addView(pluginView)
                    // Inserting at the row's index places spanning views above the row, in the
                    // order they are placed.
                    Plugin.Position.NONE -> panel.layout.addView(pluginView, panel.layout.indexOfChild(panel.row))
                }
            }
        }
    }

    private fun handleInputKey(bundle: Bundle?) {
        val inputKey = bundle.extractInputKey() ?: return
        // While the control is fully shown, any key, including one in invalidActivationKeys, only
        // restarts the timer. When the control is hidden or fading, a valid key calls show(),
        // which cancels the fade.
        if (isVisible && hideAnimationEnded) {
            handler.removeCallbacks(hideRunnable)
            handler.postDelayed(hideRunnable, showDuration)
        } else if (inputKey.key !in invalidActivationKeys) {
            show()
        }
    }

    private fun bindPlaybackEvents() {
        // Prevents a previous playback's pause listener from still opening the control.
        stopPlaybackListeners()
        core.activePlayback?.let { playback ->
            playbackListenerIds += listenTo(playback, Event.DID_PAUSE.value) { handleDidPauseEvent() }
        }
    }

    private fun stopPlaybackListeners() {
        playbackListenerIds.forEach { stopListening(it) }
        playbackListenerIds.clear()
    }

    /**
     * A panel: the views spanning it, then a row with its left, center and right positions.
     */
    private class PanelLayout {
        val layout = LinearLayout(BaseObject.applicationContext).apply { orientation = LinearLayout.VERTICAL }
        val row = LinearLayout(BaseObject.applicationContext)
        /**
         * left and right have weight 1 with width 0 and split the leftover space equally, while
         * center wraps its content, so center stays in the middle of the row.
         */
        val left = slot(Gravity.START or Gravity.CENTER_VERTICAL, 1f)
        val center = slot(Gravity.CENTER, 0f)
        val right = slot(Gravity.END or Gravity.CENTER_VERTICAL, 1f)

        init {
            layout.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        /**
         * Each slot adds itself to row when created, so row must be initialized before left,
         * center and right, and their declaration order sets their order in the row.
         */
        private fun slot(gravity: Int, weight: Float) = LinearLayout(BaseObject.applicationContext).also {
            it.gravity = gravity
            val width = if (weight > 0f) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
            row.addView(it, LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, weight))
        }
    }
}
