/*
 * Carries the integer video id passed to the video player.
 */
package br.tv.horizonte.android.premierefc.commons.model.domain

class VideoPlayerParams(val videoId: Int)
