/*
 * Reports watch progress for on-demand video to a watch-history endpoint as JSON POSTs. Each
 * source load resets the fully-watched flag, cancels the timer and rebinds the playback listeners,
 * and loaded metadata supplies the VideoInfo. Playing starts a 10-second periodic report, pausing
 * or stopping cancels it, and completion sends a final report marked fully watched. Live media or
 * a missing VideoInfo suppresses every report.
 */
package com.selvoro.video.player.plugin.container

import android.os.Bundle
import android.os.SystemClock
import com.selvoro.video.player.logging.PlayerLogger
import com.selvoro.video.player.network.HttpClient2
import com.selvoro.video.player.util.buildTokenQuery
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Container
import io.meltaria.player.components.Playback
import io.meltaria.player.periodicTimer.PeriodicTimeElapsedHandler
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.container.ContainerPlugin

class ProfileAPIPlugin(container: Container) : ContainerPlugin(container, name = name) {
  companion object {
    const val name = "profileAPIPlugin"
    val entry = PluginEntry.Container(name, ProfileAPIPluginFactory)
  }

  var videoInfo: VideoInfo? = null

  private val notifyInterval = 10_000L
  private val baseUrl = "https://api.user.video.example/watch_history"
  var fullyWatched = false
    private set

  private var notifyTimer: PeriodicTimeElapsedHandler? = null
  /**
   * Long.MIN_VALUE marks that no pause has been recorded since the last catch-up report.
   */
  private var lastPause = Long.MIN_VALUE

  init {
    listenTo(container, InternalEvent.DID_LOAD_SOURCE.value) { handleSourceChange() }
  }

  private fun bindEvents() {
    container.playback?.let { playback ->
      listenTo(playback, com.selvoro.video.player.base.InternalEvent.DID_LOAD_MEDIA_METADATA.value) { onVideoLoaded(it) }
      listenTo(playback, Event.PLAYING.value) { onPlay() }
      listenTo(playback, Event.DID_PAUSE.value) { onPause() }
      listenTo(playback, Event.DID_COMPLETE.value) { onComplete() }
      listenTo(playback, Event.DID_STOP.value) { onStop() }
    }
    // Re-adds the source listener next to the playback ones, so after stopListening in
    // handleSourceChange the plugin still reacts to the next source.
    listenTo(container, InternalEvent.DID_LOAD_SOURCE.value) { handleSourceChange() }
  }

  private fun executeRequest() {
    videoInfo?.let { videoInfo ->
      val ignore = if(isLive()) null else videoInfo
      ignore?.let {
        val json = """{ "resource_id": ${videoInfo.videoId}, "milliseconds_watched": ${getPositionIntMilliseconds()}, "fully_watched": $fullyWatched}"""
        HttpClient2.asyncPost(baseUrl,
            buildTokenQuery(container, videoInfo),
            ProfileRequestCallback(),
            json,
            "application/json")
      }
    }
  }

  /**
   * elapsedRealtime counts milliseconds since boot, so pause gaps stay correct even if the wall
   * clock changes.
   */
  private fun getCurrentLongTime() = { SystemClock.elapsedRealtime() }().toLong()

  /**
   * Playback seconds times 1000, truncated to Int, so 12.3456 s sends 12345; a missing playback
   * sends 0.
   */
  private fun getPositionIntMilliseconds() = ((container.playback?.position ?: 0.0) * 1000).toInt()

  private fun handleSourceChange() {
    fullyWatched = false
    notifyTimer?.cancel()
    stopListening()
    bindEvents()
  }

  private fun isLive(): Boolean = container.playback?.mediaType == Playback.MediaType.LIVE

  private fun onComplete() {
    fullyWatched = true
    // The timer is cancelled first so the final report, with fully_watched true, is not followed
    // by a periodic one.
    notifyTimer?.cancel()
    executeRequest()
  }

  private fun onPause() {
    PlayerLogger.info(name, "onPause")
    lastPause = getCurrentLongTime()
    notifyTimer?.cancel()
  }

  private fun onPlay() {
    videoInfo?.let { videoInfo -> if (isLive()) null else videoInfo }?.let { _ ->
      PlayerLogger.debug(name, "onPlay")
      // Cancelling before replacing keeps repeated PLAYING events from leaving an older timer
      // running.
      notifyTimer?.cancel()
      notifyTimer = PeriodicTimeElapsedHandler(notifyInterval) {
        executeRequest()
      }
      notifyTimer?.start()
      // For example, paused at 100000 ms and resumed at 115000 ms gives 15000 > 10000, so a report
      // goes out at once and the marker resets.
      val currentRealTime = getCurrentLongTime()
      // report right away when resuming after a pause longer than the notify interval
      if (lastPause != Long.MIN_VALUE && currentRealTime - lastPause > notifyInterval) {
        lastPause = Long.MIN_VALUE
        executeRequest()
      }
    }
  }

  private fun onStop() {
    PlayerLogger.info(name, "onStop")
    notifyTimer?.cancel()
  }

  override fun destroy() {
    // Stops periodic reports so none fire after the plugin is torn down.
    notifyTimer?.cancel()
    super.destroy()
  }

  private fun onVideoLoaded(bundle: Bundle?) {
    PlayerLogger.debug(name, "onVideoLoaded")
    bundle?.let {
      // A bundle without the key leaves the previous VideoInfo in place.
      it.getParcelable<VideoInfo>("videoInfo")?.let { videoInfo = it }
    }
  }

  /**
   * Results are only logged; nothing is retried.
   */
  inner class ProfileRequestCallback : HttpClient2.Callback() {
    override fun onSuccess(response: String) {
      PlayerLogger.debug(name, "Sent profile request: " + response)
    }

    override fun onError(e: Exception) {
      PlayerLogger.debug(name, "Couldn't send profile request with error: " + e.message)
    }
  }
}
