/*
 * Holds one clip's ids, playback duration and progress, display text, image URL and MediaMessage,
 * and is serializable so it can be passed between components.
 */
package br.tv.horizonte.android.premierefc.leanback.watchNext.clipData

import br.tv.horizonte.android.premierefc.leanback.mediaMessage.MediaMessage

import java.io.Serializable

data class ClipData(
  val clipId: String,
  val contentId: String,
  val duration: Long,
  val progress: Long,
  val title: String,
  val description: String,
  val cardImageUrl: String,
  val mediaMessage: MediaMessage
) : Serializable
