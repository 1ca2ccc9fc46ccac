/*
 * Hosts a subclass-supplied contentView in a drawer overlaid on the player. Construction resolves
 * an interaction handler and builds a DrawerController around the inflated view, the hint size,
 * the style, show/hide and four callbacks. The init block then validates the hint size, subscribes
 * to core events and opens the drawer. The scrubbing and media-control flags are shared state, and
 * every change sends both to the controller. Public show/hide methods and gesture events become
 * controller transitions, and the controller reports back through the open onDrawer hooks.
 */
package com.selvoro.video.player.plugin.core.drawer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.selvoro.video.player.R
import com.selvoro.video.player.base.InternalEvent
import com.selvoro.video.player.internal.DefaultDependencyGraph
import com.selvoro.video.player.internal.DrawerController
import com.selvoro.video.player.internal.DrawerInteractionHandlerFactory
import com.selvoro.video.player.internal.PlaybackCallbacks
import com.selvoro.video.player.internal.PlaybackController
import com.selvoro.video.player.internal.updateConstraints
import com.selvoro.video.player.plugin.core.drawer.view.DrawerContentView
import io.meltaria.player.base.AspectRatio
import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.Event
import io.meltaria.player.components.Core
import io.meltaria.player.plugin.DIRECTION
import io.meltaria.player.plugin.core.OverlayPlugin
import io.meltaria.player.utils.getAspectRatio

abstract class DrawerPlugin(
    core: Core,
    name: String,
    private val hintSize: Int = BaseObject.applicationContext.resources.getDimensionPixelSize(R.dimen.drawer_hint_min_size),
    private val drawerStyle: DrawerStyle = DrawerStyle.PartialImmersion.NoHeader,
) : OverlayPlugin(core, name) {

    private var isMediaControlVisible = false
    private var isScrubbing = false

    private val drawerInteractionHandler: PlaybackController =
        (DefaultDependencyGraph.dependencies.getValue(DrawerInteractionHandlerFactory::class)
            .invoke() as DrawerInteractionHandlerFactory).createDrawerComponent(this@DrawerPlugin, core)

    override val view: ConstraintLayout by lazy {
        // A throwaway FrameLayout supplies layout params without attaching the view; the lazy body
        // first runs during construction, when drawerStateMachine is built.
        LayoutInflater.from(applicationContext)
            .inflate(R.layout.drawer_plugin_layout, FrameLayout(applicationContext), false) as ConstraintLayout
    }

    private val drawerHintGuideline: Guideline by lazy {
        view.findViewById(R.id.drawer_hint_guideline)
    }

    private val drawerContent: DrawerContentView by lazy {
        view.findViewById(R.id.drawer_content)
    }

    private val drawerHeaderTitle: TextView by lazy {
        view.findViewById(R.id.drawer_header_title)
    }

    private val controlsPanel: ConstraintLayout by lazy {
        view.findViewById(R.id.drawer_controls_panel)
    }

    /**
     * Maps the controller's callbacks to the hooks: start to onDrawerShow, stop to
     * onDrawerShowHint, pause to onDrawerHide, resume to onDrawerHideHint.
     */
    private val drawerCallbacks =
        object : PlaybackCallbacks {
            override fun onStart() = onDrawerShow()
            override fun onStop() = onDrawerShowHint()
            override fun onPause() = onDrawerHide()
            override fun onResume() = onDrawerHideHint()
        }

    /**
     * Property initializers run in declaration order before init, so drawerInteractionHandler is
     * already set here, and reading view forces inflation.
     */
    internal var drawerStateMachine = DrawerController(
        core,
        drawerInteractionHandler,
        view,
        hintSize,
        drawerStyle,
        ::show,
        ::hide,
        drawerCallbacks
    )

    abstract val contentView: View

    init {
        // An out-of-range hintSize throws before any listener is registered.
        validateHintSize()

        listenTo(core, InternalEvent.WILL_BEGIN_SCRUBBING.value) { setScrubbing(true) }
        listenTo(core, InternalEvent.DID_FINISH_SCRUBBING.value) { setScrubbing(false) }

        // Each WILL/DID pair sets the same value, so the flag follows whichever event of the pair
        // arrives.
        listenTo(core, io.meltaria.player.base.InternalEvent.WILL_SHOW_MEDIA_CONTROL.value) { setMediaControlVisible(true) }
        listenTo(core, io.meltaria.player.base.InternalEvent.DID_SHOW_MEDIA_CONTROL.value) { setMediaControlVisible(true) }

        listenTo(core, io.meltaria.player.base.InternalEvent.WILL_HIDE_MEDIA_CONTROL.value) { setMediaControlVisible(false) }
        listenTo(core, io.meltaria.player.base.InternalEvent.DID_HIDE_MEDIA_CONTROL.value) { setMediaControlVisible(false) }

        listenTo(core, Event.DID_RESIZE.value) { bundle: Bundle? -> setDrawerHintSizeToVertical(bundle) }

        // Ignored while the drawer is shown or when the bundle has no direction entry. DOWN resets
        // the drawer, and any other direction moves toward immersion.
        listenTo(core, InternalEvent.DID_SCROLL_GESTURE.value) { bundle: Bundle? ->
            if (drawerStateMachine.isDrawerShown()) return@listenTo
            val direction = bundle?.get("direction") ?: return@listenTo
            when (direction) {
                DIRECTION.DOWN -> drawerStateMachine.onReset()
                else -> goToImmersion()
            }
        }

        drawerStateMachine.showDrawer()

        // Only WithTitle styles set the header text; NoTitle and NoHeader keep whatever the layout
        // holds.
        when (drawerStyle) {
            is DrawerStyle.PartialImmersion.WithTitle -> drawerHeaderTitle.text = drawerStyle.title
            is DrawerStyle.FullImmersion.WithTitle -> drawerHeaderTitle.text = drawerStyle.title
            else -> {}
        }
    }

    /**
     * FullImmersion styles go through onHiding and PartialImmersion styles through onDismissed.
     * Used by scroll gestures, the stop listener and showDrawer.
     */
    private fun goToImmersion() {
        when (drawerStyle) {
            is DrawerStyle.FullImmersion -> drawerStateMachine.onHiding()
            else -> drawerStateMachine.onDismissed()
        }
    }

    private fun setDrawerHintSizeToVertical(bundle: Bundle?) {
        // Vertical videos use the maximum hint size, others the configured one
        var drawerHintSize = applicationContext.resources.getDimensionPixelSize(R.dimen.drawer_hint_max_size)
        if (bundle.getAspectRatio() != AspectRatio.VERTICAL) {
            drawerHintSize = hintSize
        }
        // Example: with hintSize 48 and a maximum of 96, a vertical resize sets the guideline end
        // to 96 and calls resizeHint(96), and a second vertical resize returns here without
        // touching the constraints.
        if ((drawerHintGuideline.layoutParams as ConstraintLayout.LayoutParams).guideEnd == drawerHintSize) return
        controlsPanel.updateConstraints {
            setGuidelineEnd(R.id.drawer_hint_guideline, drawerHintSize)
        }
        drawerStateMachine.resizeHint(drawerHintSize)
    }

    override fun render() {
        // Clearing first keeps a re-render from adding contentView twice. The handler's stop
        // listener moves toward immersion and its start listener resets the drawer.
        drawerContent.removeAllViews()
        drawerContent.addView(contentView)
        drawerInteractionHandler.addStopListener { goToImmersion() }
        drawerInteractionHandler.addStartListener { drawerStateMachine.onReset() }
    }

    private fun setMediaControlVisible(value: Boolean) {
        // Each setter stores its flag and then passes both flags, so the controller always sees
        // the combined state.
        isMediaControlVisible = value
        drawerStateMachine.onControlsChanged(isMediaControlVisible, isScrubbing)
    }

    private fun setScrubbing(value: Boolean) {
        isScrubbing = value
        drawerStateMachine.onControlsChanged(isMediaControlVisible, isScrubbing)
    }

    /**
     * No-op hooks that the controller calls through drawerCallbacks; subclasses override them to
     * react to drawer changes.
     */
    open fun onDrawerShow() {}
    open fun onDrawerShowHint() {}
    open fun onDrawerHide() {}
    open fun onDrawerHideHint() {}

    /**
     * hideDrawer and hideHint both request the onShowing transition, while showDrawer's transition
     * depends on drawerStyle.
     */
    fun hideDrawer() {
        drawerStateMachine.onShowing()
    }

    fun hideHint() {
        drawerStateMachine.onShowing()
    }

    fun showDrawer() {
        goToImmersion()
    }

    fun showHint() {
        // Visible controls while not scrubbing lead to onClosed; visible controls during a scrub,
        // or hidden controls, lead to onOpened.
        if (isMediaControlVisible && !isScrubbing) {
            drawerStateMachine.onClosed()
        } else {
            drawerStateMachine.onOpened()
        }
    }

    private fun validateHintSize() {
        applicationContext.resources.run {
            val drawerHintMin = getDimensionPixelSize(R.dimen.drawer_hint_min_size)
            val drawerHintMax = getDimensionPixelSize(R.dimen.drawer_hint_max_size)
            // The range is inclusive, so either dimension itself is accepted.
            require(hintSize in drawerHintMin..drawerHintMax) {
                "hint size outside allowed range"
            }
        }
        // Sets the initial guideline before any DID_RESIZE can change it.
        drawerHintGuideline.setGuidelineEnd(hintSize)
    }
}
