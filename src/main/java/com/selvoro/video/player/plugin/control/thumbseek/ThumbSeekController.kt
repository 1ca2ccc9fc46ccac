package com.selvoro.video.player.plugin.control.thumbseek

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.selvoro.video.player.plugin.container.VideoInfo
import io.meltaria.player.components.Playback

/**
 * Shows the seek preview and its time label while thumb seek mode is on (a live stream with DVR);
 * it shows none otherwise.
 */
class ThumbSeekController(context: Context) {

    private val renderer: ThumbSeekRenderer = DvrThumbseekTemplate(context)
    private var videoInfo: VideoInfo? = null
    private var thumbSeekMode = false

    fun setVideoInfo(videoInfo: VideoInfo) {
        this.videoInfo = videoInfo
    }

    fun setThumbSeekMode(isActive: Boolean) {
        thumbSeekMode = isActive
    }

    fun showThumb(second: Int, playback: Playback, imageView: ImageView, seekTime: TextView) {
        if (!thumbSeekMode) return
        renderer.positionSeconds = second
        renderer.loadThumb(second, playback, imageView, videoInfo)
        seekTime.text = renderer.getTimeLabel()
    }
}
