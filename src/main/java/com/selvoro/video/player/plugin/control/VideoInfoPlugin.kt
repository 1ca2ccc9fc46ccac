/*
 * Shows a title, a secondary line and a content rating icon in the top-left panel of the media
 * control. Text comes from videoInfo and the active container's options through the resolve
 * helpers. When the active playback changes, the listener on the old playback is removed and one
 * DID_LOAD_RESOURCE listener is added to the new playback. Each loaded resource may replace
 * videoInfo and always refreshes the labels, and destroy removes the playback listener.
 */
package com.selvoro.video.player.plugin.control

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selvoro.video.player.R
import com.selvoro.video.player.internal.AppLogger
import com.selvoro.video.player.internal.ContentRatingMapper
import com.selvoro.video.player.internal.VideoInfo
import com.selvoro.video.player.internal.isSelfRated
import com.selvoro.video.player.internal.resolveContentRating
import com.selvoro.video.player.internal.resolveSecondaryText
import com.selvoro.video.player.internal.resolveTitle
import com.selvoro.video.player.internal.trimToEllipsis
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Core
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.control.MediaControl

open class VideoInfoPlugin(core: Core) : MediaControl.Element(core, name) {

  companion object {
    const val name = "videoInfoPlugin"
    val entry = PluginEntry.Core(name, ::VideoInfoPlugin)
  }

  /**
   * The throwaway ConstraintLayout parent only supplies layout params, because attachToRoot is
   * false.
   */
  override val view: ConstraintLayout by lazy {
    LayoutInflater.from(applicationContext)
        .inflate(R.layout.video_info_plugin, ConstraintLayout(applicationContext), false)
        as ConstraintLayout
  }

  /**
   * Replaced in updateValue only when a bundle carries a non-null "videoInfo"; until then the
   * resolvers get null.
   */
  internal var videoInfo: VideoInfo? = null

  override val panel: Panel = Panel.TOP_LEFT

  internal val layoutVideoInfo: ConstraintLayout
    get() = view

  private val titleLabel: TextView by lazy {
    view.findViewById<TextView>(R.id.title_label)
  }

  private val secondaryLabel: TextView by lazy {
    view.findViewById<TextView>(R.id.secondary_label)
  }

  private val contentRatingIcon: ImageView by lazy {
    view.findViewById<ImageView>(R.id.content_rating_icon)
  }

  /**
   * Listener IDs for the current playback, cleared on each playback change so they do not pile up.
   */
  internal val playbackListenerIds: MutableList<String> = mutableListOf<String>()

  init {
    // bindCoreEvents is open and called here, so a subclass override runs before that subclass's
    // own property initializers.
    bindCoreEvents()
  }

  override fun render() {
    super.render()
    configureVideoInfo()
  }

  open fun bindCoreEvents() {
    listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) {
      setupPlaybackListeners()
    }
  }

  open fun configureVideoInfo() {
    // options is null when there is no active container, and the resolvers receive that null.
    val options = core.activeContainer?.options
    titleLabel.text = resolveTitle(videoInfo, options)
    titleLabel.trimToEllipsis()

    secondaryLabel.text = resolveSecondaryText(videoInfo, options)
    secondaryLabel.trimToEllipsis()
    // A resolved rating sets the icon and its description; no rating hides the icon.
    resolveContentRating(videoInfo, options)?.let { currentContentRating ->
      val isSelfRated = isSelfRated(videoInfo, options)
      setContentRatingImage(
        ContentRatingMapper.getRatingIconRes(currentContentRating, isSelfRated),
        currentContentRating, isSelfRated
      )
    } ?: run {
      contentRatingIcon.visibility = View.GONE
    }
  }

  open fun updateValue(data: Bundle?) {
    data?.let {
      val newInfo = it.getParcelable<VideoInfo>("videoInfo")
      // A missing key or a null bundle keeps the previous videoInfo, but the labels are still
      // refreshed below.
      newInfo?.let { videoInfo = newInfo }
    }
    configureVideoInfo()
  }

  open fun setupPlaybackListeners() {
    // Redraws with the current videoInfo before the new playback has loaded anything.
    updateValue(null)
    // Old listeners go before the new one is added, so only one playback is heard; with no active
    // playback the list stays empty.
    stopPlaybackListeners()
    AppLogger.debug(
      name,
      "bindEventListeners ${core.activePlayback?.name}"
    )
    core.activePlayback?.let { currentPlayback ->
      playbackListenerIds.add(
        listenTo(
          currentPlayback,
          com.selvoro.video.player.base.InternalEvent.DID_LOAD_RESOURCE.value,
          ::updateValue
        )
      )
    }
  }

  private fun stopPlaybackListeners() {
    playbackListenerIds.forEach { listenerId ->
      stopListening(listenerId)
    }
    playbackListenerIds.clear()
  }

  private fun setContentRatingImage(
    iconRes: Int?, contentRatingDescription: String, selfRated: Boolean
  ) {
    // A rating with no icon (null iconRes) still hides the icon.
    iconRes?.let {
      contentRatingIcon.run {
        setImageResource(iconRes)
        visibility = View.VISIBLE
        setContentRatingImageDescription(contentRatingDescription, selfRated)
      }
    } ?: run {
      contentRatingIcon.visibility = View.GONE
    }
  }

  private fun setContentRatingImageDescription(
    contentRatingDescription: String,
    selfRated: Boolean
  ) {
    val descriptionId =
      if (selfRated) R.string.auto_parental_icon_description
      else R.string.parental_icon_description

    // The text is the localized prefix, one space, then the rating, for example prefix plus " 12"
    // for rating "12".
    val descriptionText = "${applicationContext.getString(
        descriptionId
    )} $contentRatingDescription"

    contentRatingIcon.contentDescription = descriptionText
  }

  override fun destroy() {
    // Playback listeners are removed before the base teardown runs.
    stopPlaybackListeners()
    super.destroy()
  }
}
