package io.meltaria.player.components

import android.content.Context
import android.view.View
import android.view.ViewGroup
import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.Options

/**
 * A media engine for one source. The base class plays nothing: subclasses override what they
 * support, and fire the playback events (Event.READY, PLAYING, DID_PAUSE...) as their state moves.
 */
abstract class Playback(
    var source: String,
    var mimeType: String? = null,
    var options: Options = Options(),
    val name: String = "",
    val supportsSource: (String, String?) -> Boolean = { _, _ -> false }
) : BaseObject() {

    enum class State {
        NONE, IDLE, PLAYING, PAUSED, STALLING, ERROR
    }

    enum class MediaType {
        UNKNOWN, VOD, LIVE, AD
    }

    open val viewClass: Class<*>
        get() = View::class.java

    /**
     * Built from viewClass on first use; a subclass may build its own.
     */
    open val view: View? by lazy {
        viewClass.getConstructor(Context::class.java).newInstance(applicationContext) as View
    }

    open val state: State = State.NONE
    open val mediaType: MediaType = MediaType.UNKNOWN

    open val canPlay: Boolean = false
    open val canPause: Boolean = false
    open val canSeek: Boolean = false

    /** In seconds. */
    open val duration: Double = 0.0
    /** In seconds. */
    open val position: Double = 0.0
    /** The position as a wall-clock time in seconds, where the stream has one. */
    open val currentTime: Double? = null
    /** The wall-clock time of position 0 in seconds, where the stream has one. */
    open val currentDate: Long? = null
    open val positionRealTimeMs: Long = Long.MIN_VALUE
    open val periodRealTimeMs: Long = Long.MIN_VALUE

    open val isDvrAvailable: Boolean = false
    open val isDvrInUse: Boolean = false

    open val bitrate: Long? = null
    open val avgBitrate: Long? = null
    open val bandwidth: Long? = null
    open val decodedFrames: Int? = null
    open val droppedFrames: Int? = null
    open val canCapBitrate: Boolean = false
    /** The highest video bitrate to select, in bits per second; null for no cap. */
    open var bitrateCap: Long? = null
    open val videoWidth: Int? = null
    open val videoHeight: Int? = null

    open val availableAudios: Set<LanguageInfo> = emptySet()
    open val availableSubtitles: Set<String> = emptySet()
    open var selectedAudio: LanguageInfo? = null
    open var selectedSubtitle: String? = null
    open var volume: Float? = null

    open val adView: ViewGroup? = null

    open fun play(): Boolean = false
    open fun pause(): Boolean = false
    open fun stop(): Boolean = false
    open fun seek(seconds: Int): Boolean = false
    open fun seekToLivePosition() {}

    open fun render() {}

    open fun focusAdSkipButton() {}
    open fun discardAdBreak() {}
    open fun onPlaybackOcclusionChanged(isOccluded: Boolean) {}

    /**
     * Stops listening to other objects and takes the view off the screen.
     */
    open fun destroy() {
        stopListening()
        view?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }
}
