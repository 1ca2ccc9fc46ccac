/*
 * Shows a hint overlay in the top-center panel of the media control while the user scrubs, fading
 * it in and then fading it out either after a fixed delay or when scrubbing ends. Core scrub
 * events drive the flow: the begin event calls showWhenBeginScrubbing, which cancels any pending
 * fade-out and shows the hint, and the finish event calls hideWhenScrubbingFinished. The
 * scrubbingFinished flag and fadeOutHandler carry state between these callbacks and the animation
 * callbacks. Both paths act only when the core view is at least minScreenWidthToBeVisible wide,
 * and show and hide announce themselves on the core before changing visibility.
 */
package com.selvoro.video.player.plugin.control

import android.graphics.Typeface
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.selvoro.video.player.R
import com.selvoro.video.player.base.InternalEvent
import com.selvoro.video.player.util.FontProvider

import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.NamedType
import io.meltaria.player.components.Core
import io.meltaria.player.extensions.animate
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.control.MediaControl

class QuickSeekHintPlugin(core: Core) : MediaControl.Plugin(core, name) {

    override var panel: MediaControl.Plugin.Panel = MediaControl.Plugin.Panel.TOP
    override var position: MediaControl.Plugin.Position = MediaControl.Plugin.Position.CENTER
    /**
     * Set true when scrubbing ends so the fade-in callback does not schedule a second, delayed
     * fade-out; reset to false at each new scrub start.
     */
    private var scrubbingFinished: Boolean = false
    /**
     * Holds the handler of the most recently scheduled fade-out so a new scrub start can cancel
     * it.
     */
    private var fadeOutHandler: Handler? = null
    private val layoutQuickSeekHint: LinearLayout by lazy {
        view.findViewById<LinearLayout>(R.id.layout_quick_seek_hint)
    }
    private val textViewQuickSeekHint: TextView by lazy {
        view.findViewById<TextView>(R.id.text_quick_seek_hint)
    }
    override val view: ViewGroup by lazy {
        LayoutInflater
                .from(applicationContext)
                .inflate(R.layout.quick_seek_hint, null) as ViewGroup
    }

    init {
        bindCoreEvents()
    }

    private fun animateFadeIn() {
        // The layout is made visible and the delayed fade-out is scheduled inside the callback
        // passed to animate.
        layoutQuickSeekHint.animate(R.anim.anim_quick_seek_hint_fade_in) {
            layoutQuickSeekHint.visibility = View.VISIBLE
            hideHintAfterThreeSeconds()
        }
    }

    private fun animateFadeOut() {
        layoutQuickSeekHint.animate(R.anim.anim_quick_seek_hint_fade_out) {
            layoutQuickSeekHint.visibility = View.INVISIBLE
            hide()
        }
    }

    private fun bindCoreEvents() {
        listenTo(
            core,
            InternalEvent.WILL_BEGIN_SCRUBBING.value,
            {
                showWhenBeginScrubbing()
            }
        )

        listenTo(
            core,
            InternalEvent.DID_FINISH_SCRUBBING.value,
            {
                hideWhenScrubbingFinished()
            }
        )

        listenTo(
            core,
            io.meltaria.player.base.InternalEvent.DID_RESIZE.value,
            {
                updateText()
            }
        )
    }

    private fun hideHintAfterThreeSeconds() {
        // If scrubbing already ended, its own fade-out is running, so no timer is scheduled.
        // Handler() binds to the calling thread's Looper.
        if (!scrubbingFinished) {
            val handler = Handler()
            fadeOutHandler = handler
            handler.postDelayed({
                animateFadeOut()
            }, timeToBeVisibleInMilliseconds)
        }
    }

    private fun hideWhenScrubbingFinished() {
        // This uses the same width check as showing, so a hint that was never shown on a narrow
        // view gets no fade-out.
        if (shouldBeShown()) {
            scrubbingFinished = true
            animateFadeOut()
        }
    }

    private fun shouldBeShown(): Boolean {
        // With a width of 400 against the limit of 412 this returns false, and the hint is neither
        // shown nor faded out.
        return core.view?.width!! >= minScreenWidthToBeVisible
    }

    private fun showWhenBeginScrubbing() {
        // These steps run before showing again so that an animation or timer left from the
        // previous scrub cannot hide the new hint.
        layoutQuickSeekHint.clearAnimation()
        fadeOutHandler?.removeCallbacksAndMessages(null)
        if (shouldBeShown()) {
            scrubbingFinished = false
            show()
        }
    }

    private fun updateText() {
        // getDimension returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid scaling
        // it twice; nothing changes if the view or context is null.
        core.view?.context?.resources?.let{
            val textSize = it.getDimension(R.dimen.quick_seek_hint_text_size)
            textViewQuickSeekHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }
    }

    companion object : NamedType {
        private const val timeToBeVisibleInMilliseconds: Long = 3000
        const val minScreenWidthToBeVisible: Int = 412
        override val name: String = "QuickSeekHintPlugin"
        val entry: PluginEntry.Core = PluginEntry.Core(name) { QuickSeekHintPlugin(it) }
        /**
         * Loaded once, on first access, and shared by every instance; render applies it to the
         * hint text.
         */
        val typeface: Typeface by lazy { FontProvider.getOpenSansRegular(BaseObject.applicationContext) }
    }

    override fun hide() {
        // The event fires before the base hide, so listeners hear of it before visibility changes.
        core.trigger(InternalEvent.WILL_HIDE_QUICK_SEEK_HINT.value)
        super.hide()
    }

    override fun render() {
        super.render()
        textViewQuickSeekHint.typeface = typeface
    }

    override fun show() {
        core.trigger(InternalEvent.WILL_SHOW_QUICK_SEEK_HINT.value)
        super.show()
        animateFadeIn()
    }
}
