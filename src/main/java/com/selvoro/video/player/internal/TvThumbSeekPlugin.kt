/*
 * Shows a thumbnail preview and watched-time label that follow the scrub position on TV. Core
 * events toggle scrubbing and rebind listeners whenever the active playback or container changes.
 * Container SCRUBBING events move a guideline and ask ThumbnailSeekController for the frame.
 * Playback events feed it video info and DVR state, and size the thumbnail container once per
 * loaded resource.
 */
package com.selvoro.video.player.internal

import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import android.widget.ImageView
import android.widget.TextView
import com.selvoro.video.player.R
import com.selvoro.video.player.base.InternalEvent
import com.selvoro.video.player.base.InternalEventData
import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.Event
import io.meltaria.player.base.NamedType
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.control.MediaControl

internal class TvThumbSeekPlugin(core: Core,
                        private val thumbController: ThumbnailSeekController = ThumbnailSeekController(BaseObject.applicationContext),
                        private val thumbseekPositionController: ThumbSeekLayoutController = ThumbSeekLayoutController())
    : MediaControl.Element(core, name) {

    companion object : NamedType {
        override val name = "tvThumbSeekPlugin"
        /**
         * Registers the plugin with the core by name; the factory uses the default controllers.
         */
        val pluginEntry = PluginEntry.Core(name, { TvThumbSeekPlugin(it) })
    }

    override val panel = MediaControl.Element.Panel.NONE
    /**
     * Inflates against a throwaway ConstraintLayout with attachToRoot false, so layout params
     * resolve without attaching the view anywhere.
     */
    override val view: ConstraintLayout by lazy {
        val inflater = LayoutInflater.from(applicationContext)
        inflater.inflate(R.layout.tv_thumb_seek_plugin, ConstraintLayout(applicationContext), false) as ConstraintLayout
    }

    private val guideline by lazy { view.findViewById<Guideline>(R.id.thumb_seek_guideline) }
    private val thumbImageView by lazy { view.findViewById<ImageView>(R.id.thumb_image_view) }
    private val thumbImageViewContainer by lazy { view.findViewById<ConstraintLayout>(R.id.thumb_image_container_view) }
    private val watchedTimeView by lazy { view.findViewById<TextView>(R.id.thumb_watched_time_view) }
    /**
     * Subscription ids are kept so old playback and container listeners can be removed before
     * binding new ones.
     */
    private val playbackListenerIds = mutableListOf<String>()
    private val containerListenerIds = mutableListOf<String>()
    /**
     * Scrub updates are ignored unless a WILL_BEGIN_SCRUBBING event arrived without a later
     * DID_FINISH_SCRUBBING.
     */
    private var isScrubbing = false
    /**
     * Ensures the thumbnail width is computed once per loaded resource. DID_LOAD_RESOURCE resets
     * it.
     */
    private var thumbWidthApplied = false

    init {
        listenTo(core, InternalEvent.WILL_BEGIN_SCRUBBING.value) {
            isScrubbing = true
            view.startAnimator(R.animator.fade_in)
        }

        listenTo(core, InternalEvent.DID_FINISH_SCRUBBING.value) {
            isScrubbing = false
            view.startAnimator(R.animator.fade_out)
        }

        listenTo(core, io.meltaria.player.base.InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) {
            bindPlaybackListeners()
        }

        listenTo(core, io.meltaria.player.base.InternalEvent.DID_CHANGE_ACTIVE_CONTAINER.value) {
            bindContainerListeners()
        }
    }

    private fun updateThumbForPercentage(percentage: Float) {
        val playback = core.activePlayback ?: return
        val duration = playback.duration
        // Truncates duration times percentage: a duration of 600 at 0.25 gives 150.
        val durationSeconds = (duration * percentage).toInt()

        thumbController.showThumbnail(durationSeconds, playback, thumbImageView, watchedTimeView)
    }

    /**
     * Keeps the dimension height and scales the width by the video aspect ratio. For example,
     * 1920x1080 with a height of 90 gives a width of 160.
     */
    private fun resizeThumbImage(videoWidth: Int, videoHeight: Int) {
        val thumbHeight = applicationContext.resources.getDimension(R.dimen.thumb_seek_height).toInt()
        val aspectRatio = videoWidth.toFloat() / videoHeight.toFloat()
        val thumbWidth = (thumbHeight * aspectRatio).toInt()

        val layoutParams = thumbImageViewContainer?.layoutParams
        layoutParams?.width = thumbWidth

        // Reassigns the params so the container lays out again with the new width.
        thumbImageViewContainer?.layoutParams = layoutParams
    }

    private fun bindContainerListeners() {
        // Drops listeners on the previous container so scrub events are not handled twice.
        containerListenerIds.forEach { stopListening(it) }
        containerListenerIds.clear()

        val container = core.activeContainer ?: return

        containerListenerIds += listenTo(container, InternalEvent.SCRUBBING.value) {
            if (!isScrubbing) return@listenTo

            // Events without a percentage are skipped.
            val percentage = it?.getFloat(InternalEventData.PERCENTAGE.value) ?: return@listenTo
            updateThumbForPercentage(percentage)
            // Moves the guideline to the same fraction, so the thumbnail tracks the scrub
            // position.
            guideline.setGuidelinePercent(percentage)
        }
    }

    private fun bindPlaybackListeners() {
        playbackListenerIds.forEach { stopListening(it) }
        playbackListenerIds.clear()

        val playback = core.activePlayback ?: return

        // Sets the DVR state immediately for a newly active playback, without waiting for a change
        // event.
        thumbController.setDvrAvailable(isDvrAvailable())

        playbackListenerIds.addAll(listOf(
                listenTo(playback, InternalEvent.DID_LOAD_RESOURCE.value) {
                    // A new resource may have different dimensions, so the width must be
                    // recomputed.
                    thumbWidthApplied = false
                    val videoInfo = it?.getParcelable<VideoInfo>("videoInfo") ?: return@listenTo
                    thumbController.setListener(videoInfo)
                },
                listenTo(playback, Event.DID_CHANGE_DVR_AVAILABILITY.value) {
                    thumbController.setDvrAvailable(isDvrAvailable())
                },
                listenTo(playback, Event.READY.value) {
                    // Both READY and a media type change try to size the thumbnail. Only the first
                    // successful attempt per resource takes effect.
                    setUpThumbImageWidth()
                },
                listenTo(playback, Event.DID_CHANGE_MEDIA_TYPE.value) {
                    setUpThumbImageWidth()
                }
        ))
    }

    private fun isDvrAvailable() = core.activePlayback?.isDvrAvailable ?: false

    private fun setUpThumbImageWidth() {
        val playback = core.activePlayback ?: return

        // Ads are skipped. If the width or height is null, the method returns with the flag still
        // false, so a later event can retry.
        if (!thumbWidthApplied && playback.mediaType != Playback.MediaType.AD) {
            val videoWidth = playback.videoWidth ?: return
            val videoHeight = playback.videoHeight ?: return

            resizeThumbImage(videoWidth, videoHeight)

            thumbWidthApplied = true
        }
    }

    override fun render() {
        super.render()
        // Binds the layout controller to the inflated views, then starts observing the layout
        // before showing the element.
        thumbseekPositionController.bind(view, thumbImageViewContainer, guideline)
        thumbseekPositionController.observeThumbLayout()
        show()
    }
}
