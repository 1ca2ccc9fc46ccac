/*
 * Customizes the base seekbar plugin with its own inflated layout, styling for DVR and live media,
 * and a thumbnail preview that is shown while dragging. bindEventListeners subscribes to the
 * current active playback and records each subscription id in playbackListenerIds. The previous
 * set is dropped before each rebind and again on destroy. DVR availability, DVR status and media
 * type events restyle the position bar and scrubber, and pin the position to 100% at the live
 * edge. Touch down, up and cancel are forwarded to the core as scrubbing events, and position
 * updates during a drag feed the thumbseek view.
 */
package com.selvoro.video.player.plugin.control

import android.animation.LayoutTransition
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.selvoro.video.player.R
import com.selvoro.video.player.base.InternalEvent
import com.selvoro.video.player.internal.AppLogger
import com.selvoro.video.player.internal.VideoInfo
import com.selvoro.video.player.plugin.control.thumbseek.ThumbseekView
import com.selvoro.video.player.util.FontProvider
import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.Event
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.control.DefaultVisibilityHandler
import io.meltaria.player.plugin.control.SeekbarPlugin

open class AndySeekbarPlugin(core: Core) : SeekbarPlugin(core) {
    companion object {
        /**
         * Registered under the base plugin's name, with this class's constructor as the factory.
         */
        val entry = PluginEntry.Core(
                SeekbarPlugin.name,
                ::AndySeekbarPlugin)

        /**
         * Loaded on first access, from the application context.
         */
        val typeface by lazy { FontProvider.getOpenSansRegular(BaseObject.applicationContext) }
    }

    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Becomes true once the video size has reached the thumbseek view. It is reset on each loaded
     * resource, so the next READY or media type change sends the size again.
     */
    private var isThumbImageWidthInitialized = false
    override val backgroundView: View by lazy { view.findViewById<View>(R.id.background_view) }
    override val bufferedBar: View by lazy { view.findViewById<View>(R.id.buffered_bar) }
    override val positionBar: View by lazy { view.findViewById<View>(R.id.position_bar) }
    override val scrubberView: View by lazy { view.findViewById<View>(R.id.scrubber) }
    /**
     * Inflated against a throwaway ConstraintLayout with attachToRoot false, so layout params from
     * the XML root are resolved without attaching the view anywhere. Every findViewById lazy above
     * and below reads from this view.
     */
    override val view: ViewGroup by lazy {
        LayoutInflater.from(applicationContext)
                .inflate(R.layout.andy_seekbar_plugin, ConstraintLayout(applicationContext), false)
                as ViewGroup
    }
    open val thumbseekView: ThumbseekView by lazy { view.findViewById<ThumbseekView>(R.id.thumb_seek_view) }
    override val visibilityHandler by lazy { DefaultVisibilityHandler(this, 4) }
    open val scrubberLiveView: View by lazy { view.findViewById<View>(R.id.scrubber_live) }

    private val seekbarBarsContainer: ViewGroup by lazy { view.findViewById<ViewGroup>(R.id.seekbar_bars_container) }
    private val containerBufferBar: ViewGroup by lazy { view.findViewById<ViewGroup>(R.id.container_buffer_bar) }
    private val containerPositionBar: ViewGroup by lazy { view.findViewById<ViewGroup>(R.id.container_position_bar) }
    /**
     * Holds the ids returned by listenTo for the current playback only, so they can be stopped
     * together when the playback changes.
     */
    internal val playbackListenerIds = mutableListOf<String>()

    private fun changeSeekbarSelection(isSelected: Boolean) {
        seekbarBarsContainer.isSelected = isSelected
    }
    /**
     * There are two cases. When DVR is available but not in use (the live edge), it uses the live
     * background and the DVR scrubber, and hides the live marker. Otherwise it uses the position
     * background, and the marker shows only for live media. For example, a live stream without DVR
     * takes the else branch and shows scrubber_live.
     */
    private fun changeSeekbarStyle() {
        if (!isDvrInUse && isDvrAvailable) {
            setSeekbarBackgroundColor(R.drawable.seekbar_live_background, R.drawable.scrubber_circle_dvr)
            scrubberLiveView.visibility = View.GONE
        } else {
            setSeekbarBackgroundColor(R.drawable.seekbar_position_background, R.drawable.scrubber_circle)
            scrubberLiveView.visibility = if (isLive) View.VISIBLE else View.GONE
        }
    }

    /**
     * With no active playback, this and the two checks below all read false.
     */
    private val isDvrAvailable: Boolean
        get() = core.activePlayback?.isDvrAvailable ?: false

    private val isDvrInUse: Boolean
        get() = core.activePlayback?.isDvrInUse ?: false

    private val isLive: Boolean
        get() = core.activePlayback?.mediaType == Playback.MediaType.LIVE

    /**
     * Restyles the bar and tells the thumbseek view whether DVR is available.
     */
    private fun onDidChangeDvrAvailability() {
        changeSeekbarStyle()
        thumbseekView.setPlaybackActive(isDvrAvailable)
    }

    private fun onDidChangeDvrStatus() {
        // On live media, out of DVR means the live edge, so the position is pinned to 100%.
        if (isLive && !isDvrInUse) updatePosition(100.0)
        changeSeekbarStyle()
    }

    /**
     * Clears the size flag so the next READY recomputes the thumbnail size. The timeline id is set
     * only if the bundle carries a VideoInfo under "videoInfo".
     */
    private fun onVideoLoaded(bundle: Bundle?) {
        AppLogger.debug(name, "onVideoLoaded")
        isThumbImageWidthInitialized = false
        bundle?.getParcelable<VideoInfo>("videoInfo")?.let {
            thumbseekView.setVideoTimelineId(it)
        }
    }

    // Once laid out, jumps to the live edge while DVR is available but not in use.
    private fun onViewRendered(view: View) {
        // Drops any earlier listener so that repeated renders do not stack them. The new one runs
        // on every layout pass until the condition holds, then removes itself.
        removeGlobalLayoutListener(globalLayoutListener)
        val viewTreeObserver = view.viewTreeObserver
        globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (isDvrAvailable && !isDvrInUse) {
                    updatePosition(100.0)
                    removeGlobalLayoutListener(this)
                }
            }
        }
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    private fun setSeekbarBackgroundColor(backgroundViewColor: Int, scrubberViewDrawable: Int) {
        positionBar.setBackgroundResource(backgroundViewColor)
        scrubberView.setBackgroundResource(scrubberViewDrawable)
    }

    /**
     * Runs once per loaded resource and skips ads. If the width or height is null it returns
     * without setting the flag, so a later READY or media type change retries.
     */
    private fun setUpThumbImageWidth() {
        core.activePlayback?.let { activePlayback ->
            if (!isThumbImageWidthInitialized && activePlayback.mediaType != Playback.MediaType.AD) {
                val videoWidth = activePlayback.videoWidth ?: return
                val videoHeight = activePlayback.videoHeight ?: return
                thumbseekView.setVideoSize(videoWidth, videoHeight)
                isThumbImageWidthInitialized = true
            }
        }
    }

    private fun stopPlaybackListenersIds() {
        playbackListenerIds.forEach { stopListening(it) }
        playbackListenerIds.clear()
    }

    /**
     * The base bindings run first, then the old playback subscriptions are removed. With no active
     * playback nothing is re-subscribed. The immediate availability call syncs the style with the
     * new playback.
     */
    override fun bindEventListeners() {
        super.bindEventListeners()
        stopPlaybackListenersIds()
        core.activePlayback?.let { activePlayback ->
            onDidChangeDvrAvailability()
            playbackListenerIds.add(
                listenTo(
                    activePlayback,
                    InternalEvent.DID_LOAD_RESOURCE.value,
                    this::onVideoLoaded
                )
            )

            playbackListenerIds.add(
                listenTo(activePlayback, Event.READY.value) {
                    setUpThumbImageWidth()
                }
            )
            playbackListenerIds.add(
                listenTo(activePlayback, Event.DID_CHANGE_DVR_AVAILABILITY.value) {
                    onDidChangeDvrAvailability()
                }
            )
            playbackListenerIds.add(
                listenTo(activePlayback, Event.DID_CHANGE_DVR_STATUS.value) {
                    onDidChangeDvrStatus()
                }
            )
            // A media type change can switch between live and on-demand, so it reuses the DVR
            // status handling and retries the thumbnail size.
            playbackListenerIds.add(
                listenTo(activePlayback, Event.DID_CHANGE_MEDIA_TYPE.value) {
                    onDidChangeDvrStatus()
                    setUpThumbImageWidth()
                }
            )
        }
    }

    override fun destroy() {
        super.destroy()
        stopPlaybackListenersIds()
    }

    /**
     * ACTION_DOWN begins scrubbing, and both UP and CANCEL finish it. Other actions such as MOVE
     * trigger nothing, and the result comes from the base handler.
     */
    override fun handleTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> core.trigger(InternalEvent.WILL_BEGIN_SCRUBBING.value)
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> core.trigger(InternalEvent.DID_FINISH_SCRUBBING.value)
        }
        return super.handleTouch(view, motionEvent)
    }

    override fun render() {
        super.render()
        onViewRendered(scrubberView)
        changeSeekbarStyle()
        // Assumes both containers carry a LayoutTransition. Enabling CHANGING animates the bar
        // width changes.
        containerBufferBar.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        containerPositionBar.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
    }


    /**
     * Shows the seekbar for DVR streams even when the base check declines.
     */
    override fun shouldPresentSeekbar(): Boolean = super.shouldPresentSeekbar() || isDvrAvailable

    override fun stopDrag() {
        super.stopDrag()
        thumbseekView.visibility = View.GONE
        changeSeekbarSelection(false)
    }

    override fun updateDrag(position: Float) {
        thumbseekView.visibility = View.VISIBLE
        changeSeekbarSelection(true)
        super.updateDrag(position)
    }

    /**
     * The thumbseek view is updated only while dragging. It receives the percentage, the position
     * bar width recomputed for that percentage, and the full background width.
     */
    override fun updatePosition(percentage: Double) {
        super.updatePosition(percentage)
        if (dragging) {
            thumbseekView.updateSeekPosition(
                percentage,
                core,
                recalculatePositionBarWidth(percentage),
                backgroundView.width
            )
        }
    }
}
