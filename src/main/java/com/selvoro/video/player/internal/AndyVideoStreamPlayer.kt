/*
 * Implements the IMA stream-player interface on top of the container's current playback. loadUrl
 * passes the stream URL to the onUrlLoaded lambda instead of loading it here. resume and pause go
 * straight to the playback. getContentProgress is derived from the playback's real-time clock.
 * Callbacks that the SDK registers are kept in one list, and the host reaches them by calling the
 * notify methods. Ad break and ad period notifications are only logged.
 */
package com.selvoro.video.player.internal

import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer.VideoStreamPlayerCallback
import io.meltaria.player.components.Container

/**
 * Bridges the ad SDK's VideoStreamPlayer to the Meltaria container's playback; calls with no
 * playback are ignored.
 */
internal class AndyVideoStreamPlayer(
    private val container: Container,
    private val onUrlLoaded: (url: String) -> Unit
) : VideoStreamPlayer {

    companion object {
        private const val TAG = "AndyVideoStreamPlayer"
    }

    /**
     * Filled by addCallback and shrunk by removeCallback. ArrayList keeps duplicates, so a
     * callback added twice is notified twice, and each removeCallback drops only one copy.
     */
    private val callbacks = ArrayList<VideoStreamPlayerCallback>()

    /**
     * Starts nothing on the container. The host receives the URL through onUrlLoaded and decides
     * how to play it.
     */
    override fun loadUrl(url: String, subtitles: MutableList<HashMap<String, String>>?) {
        AppLogger.info(TAG, "loadUrl $url")
        onUrlLoaded(url)
    }

    override fun resume() {
        AppLogger.info(TAG, "resume")
        container.playback?.play()
    }

    /**
     * Like onAdBreakEnded, onAdPeriodStarted and onAdBreakStarted below, this only writes a log
     * line and leaves playback untouched.
     */
    override fun onAdPeriodEnded() {
        AppLogger.info(TAG, "onAdPeriodEnded")
    }

    /**
     * The notify methods are called by the host, not by the SDK. Each one walks every registered
     * callback in the order it was added. With an empty list nothing is called and nothing is
     * logged, because the log line sits inside the loop.
     */
    fun notifyContentComplete() {
        callbacks.forEach { callback ->
            AppLogger.info(TAG, "onContentComplete")
            callback.onContentComplete()
        }
    }

    fun notifyVolumeChanged(percentage: Int) {
        callbacks.forEach { callback ->
            AppLogger.info(TAG, "onVolumeUpdated $percentage")
            callback.onVolumeChanged(percentage)
        }
    }

    fun notifyUserTextReceived(metadata: String) {
        callbacks.forEach { callback ->
            callback.onUserTextReceived(metadata)
        }
    }

    override fun onAdBreakEnded() {
        AppLogger.info(TAG, "onAdBreakEnded")
    }

    override fun onAdPeriodStarted() {
        AppLogger.info(TAG, "onAdPeriodStarted")
    }

    override fun pause() {
        AppLogger.info(TAG, "pause")
        container.playback?.pause()
    }

    override fun onAdBreakStarted() {
        AppLogger.info(TAG, "onAdBreakStarted")
    }

    /**
     * A null callback is ignored, both here and in addCallback.
     */
    override fun removeCallback(callback: VideoStreamPlayerCallback?) {
        AppLogger.info(TAG, "removeCallback")
        callback?.let {
            callbacks.remove(it)
        }
    }

    /**
     * Content time is the real-time position minus the real-time start of the period. For example,
     * position 125000 minus period 5000 reports 120000 ms. Duration is multiplied by 1000 and
     * truncated, so 30.5 becomes 30500 ms, matching VideoProgressUpdate's millisecond arguments.
     */
    override fun getContentProgress(): VideoProgressUpdate {
        val playback = container.playback

        if (playback != null) {
            // Long.MIN_VALUE marks a position that is not known yet
            val currentPosition = playback.positionRealTimeMs.takeIf { it != Long.MIN_VALUE }
            val spent = playback.periodRealTimeMs.takeIf { it != Long.MIN_VALUE }
            if (currentPosition != null && spent != null) {
                return VideoProgressUpdate(
                    currentPosition - spent,
                    (playback.duration * 1000).toLong()
                )
            }
        }

        // Returned when there is no playback, or when either real-time value still holds the
        // Long.MIN_VALUE marker.
        return VideoProgressUpdate.VIDEO_TIME_NOT_READY
    }

    override fun seek(time: Long) {
        AppLogger.error(TAG, "seek $time")
    }

    override fun addCallback(callback: VideoStreamPlayerCallback?) {
        AppLogger.info(TAG, "addCallback")
        callback?.let { callbacks.add(it) }
    }

    /**
     * A playback volume of 0.755 becomes 75.5, which toInt truncates to 75. With no playback the
     * result is 0.
     */
    override fun getVolume(): Int {
        val playback = container.playback
        val playbackVolume = (playback?.volume ?: 0f)
        val volume = (if (playback != null) (playbackVolume * 100) else 0f).toInt()
        AppLogger.info(TAG, "getVolume $volume")
        return volume
    }
}
