package com.selvoro.video.player.newUI

import androidx.fragment.app.FragmentActivity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.selvoro.video.player.Player
import com.selvoro.video.player.R
import com.selvoro.video.player.androidtv.MediaSessionController
import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.base.PlayerEventData
import com.selvoro.video.player.logging.PlayerLogger
import com.selvoro.video.player.plugin.TvMediaControl
import com.selvoro.video.player.plugin.container.VideoInfo
import com.selvoro.video.player.plugin.control.TvBackButtonPlugin
import com.selvoro.video.player.plugin.control.TvPlayButtonPlugin
import com.selvoro.video.player.plugin.control.TvTimeIndicatorPlugin
import com.selvoro.video.player.plugin.control.VideoInfoPlugin
import com.selvoro.video.player.internal.BackKeyListenerPlugin
import com.selvoro.video.player.internal.PlayPauseFeedbackPlugin
import com.selvoro.video.player.internal.StopKeyListenerPlugin
import com.selvoro.video.player.internal.TvSeekBar
import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.ErrorInfo
import io.meltaria.player.base.ErrorInfoData
import io.meltaria.player.base.Event
import io.meltaria.player.base.Options
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.Loader

/**
 * Full-screen player screen that hosts a Player fragment, reports its outcome to the caller
 * through setResult, and mirrors playback to a media session.
 */
class NewMediaControlActivity : FragmentActivity() {

    private var player: Player? = null
    private var videoInfo: VideoInfo? = null

    /**
     * Set once the result has been delivered and finish() called; later error or stop paths then
     * do nothing, so the first outcome wins.
     */
    private var finished = false

    /**
     * Created and activated in onCreate; release() is reached only through the guarded stop and
     * error paths.
     */
    private lateinit var nowPlayingCard: MediaSessionController

    /**
     * Must run before configure so that events raised while the player sets up are not missed.
     */
    private fun bindEvents() {
        player?.on(PlayerEvent.AUTHORIZED.value) {
            PlayerLogger.warn(scope = null, message = "AUTHORIZED: ${it!!.getString(PlayerEventData.AUTHORIZED_RESPONSE.value)}")
        }
        // Metadata is pushed only on PLAYING and only when videoInfo is non-null.
        player?.on(Event.PLAYING.value) {
            videoInfo?.let {
                nowPlayingCard.updateMetadata(it)
            }
            PlayerLogger.info(TAG, Event.PLAYING.name)
        }
        player?.on(Event.DID_PAUSE.value) {
            PlayerLogger.info(TAG, Event.DID_PAUSE.name)
        }
        player?.on(Event.ERROR.value, ::handleError)
        player?.on(Event.REQUEST_POSTER_UPDATE.value, ::updateNowPlayingPoster)
        player?.on(Event.DID_UPDATE_POSITION.value, ::updateVideoTime)
        // Exit requests reuse onStop, which unregisters plugins and then reports an OK result
        // through handleStop.
        player?.on(PlayerEvent.REQUEST_EXIT_PLAYER.value) { onStop() }
    }

    private fun configurePlayer() {
        player = Player()
        bindEvents()
        // Reads the extras written by newIntent; a missing or non-HashMap OPTIONALS extra becomes
        // an empty map, so configure always gets a map.
        with(intent) {
            val extrasOptional = extras?.getSerializable(OPTIONALS)
            val optionals: HashMap<String, Any> = when (extrasOptional) {
                is HashMap<*, *> -> {
                    @Suppress("UNCHECKED_CAST")
                    extrasOptional as HashMap<String, Any>
                }
                else -> {
                    HashMap<String, Any>()
                }
            }
            val options = Options(
                source = getStringExtra(SOURCE_ID),
                mimeType = getStringExtra(MIME_TYPE),
                options = optionals
            )
            player?.configure(options)
            // The Player is itself the fragment placed into player_container, so it exists and is
            // configured before the transaction is committed.
            supportFragmentManager.beginTransaction().apply {
                add(R.id.player_container, player!!)
            }.commit()
        }
    }

    /**
     * False when there is no player, core or active playback, so an unknown type counts as not
     * live.
     */
    private fun currentVideoIsLive(): Boolean = player?.internalCore?.activePlayback?.mediaType == Playback.MediaType.LIVE

    /**
     * Runs under the same lock as handleStop, so only one of the two can set the result.
     */
    private fun handleError(info: Bundle?) {
        synchronized(this) {
            if (!finished) {
                var bundle = info
                val errorInfo = bundle?.getParcelable<ErrorInfo>(Event.ERROR.value)
                val exception = errorInfo?.extras?.getSerializable(ErrorInfoData.EXCEPTION.value)
                // The exception is swapped for its toString() in a fresh ErrorInfo, so the result
                // Bundle carries only the message, code and that text; if either the ErrorInfo or
                // the exception is missing, the bundle is passed on as received.
                if (errorInfo != null && exception != null) {
                    val extrasWithoutException = Bundle().also {
                        it.putString(ErrorInfoData.EXCEPTION.value, exception.toString())
                    }
                    val errorWithoutException = ErrorInfo(errorInfo.message, errorInfo.code, extrasWithoutException)
                    bundle = Bundle().also {
                        it.putParcelable(Event.ERROR.value, errorWithoutException)
                    }
                }

                setResult(
                    RESULT_PLAYER_ERROR,
                    Intent().putExtra(ERROR, bundle)
                )
                releaseMediaSession()
                finish()
                finished = true
            }
        }
    }

    /**
     * Returns the last position and the state name; both extras are null when there is no player.
     */
    private fun handleStop() {
        synchronized(this) {
            if (!finished) {
                PlayerLogger.info(TAG, "handleStop")
                setResult(
                    RESULT_PLAYER_OK,
                    Intent()
                        .putExtra(POSITION, player?.position)
                        .putExtra(STATE, player?.state?.name)
                )
                player?.stop()
                releaseMediaSession()
                finish()
                finished = true
            }
        }
    }

    private fun releaseMediaSession() {
        nowPlayingCard.release()
    }

    private fun updateNowPlayingPoster(bundle: Bundle?) {
        nowPlayingCard.loadThumbnail(bundle)
    }

    private fun updateNowPlayingProgress(progressInSeconds: Int) {
        player?.let { nowPlayingCard.updatePlaybackState(progressInSeconds, it.state) }
    }

    /**
     * Reads the double "time" and truncates it toward zero: 12.7 becomes 12 seconds; a missing key
     * gives 0.
     */
    private fun updateVideoTime(eventData: Bundle?) {
        eventData?.getDouble("time", 0.0)?.toInt()?.let {
            updateNowPlayingProgress(it)
        }
    }

    /**
     * Swallowing back keeps the activity open; back key events still reach the player through
     * onKeyUp.
     */
    override fun onBackPressed() {
        //Don't does anythings
    }

    /**
     * The plugins are registered before configurePlayer so they are available when the player is
     * configured; onStop unregisters the same set by name.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_New_Media_Control)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_media_control_activity)
        nowPlayingCard = MediaSessionController(this)
        nowPlayingCard.activate()

        Loader.register(TvBackButtonPlugin.entry)
        Loader.register(VideoInfoPlugin.entry)
        Loader.register(TvMediaControl.entry)
        Loader.register(PlayPauseFeedbackPlugin.pluginEntry)
        Loader.register(TvPlayButtonPlugin.entry)
        Loader.register(TvTimeIndicatorPlugin.entry)
        Loader.register(BackKeyListenerPlugin.pluginEntry())
        Loader.register(StopKeyListenerPlugin.entry)
        Loader.register(TvSeekBar.plugin)
        configurePlayer()
    }

    /**
     * Every key down and key up is handed to the player before the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        player?.holdKeyEvent(event)
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        player?.holdKeyEvent(event)
        return super.onKeyUp(keyCode, event)
    }

    public override fun onPause() {
        super.onPause()
        // Asks to keep playing while another activity covers this one; onVisibleBehindCanceled
        // handles the case where that is withdrawn.
        requestVisibleBehind(true)
    }

    public override fun onResume() {
        super.onResume()
    }

    /**
     * Leaving the foreground ends the session: the plugins are removed and a stop result is sent,
     * unless an error result came first.
     */
    override fun onStop() {
        super.onStop()
        Loader.unregisterPlugin(TvMediaControl.entry.name)
        Loader.unregisterPlugin(PlayPauseFeedbackPlugin.name)
        Loader.unregisterPlugin(TvBackButtonPlugin.entry.name)
        Loader.unregisterPlugin("videoInfoPlugin")
        Loader.unregisterPlugin(TvPlayButtonPlugin.entry.name)
        Loader.unregisterPlugin(TvTimeIndicatorPlugin.entry.name)
        Loader.unregisterPlugin(BackKeyListenerPlugin.name)
        Loader.unregisterPlugin(StopKeyListenerPlugin.entry.name)
        Loader.unregisterPlugin(TvSeekBar.plugin.name)
        handleStop()
    }

    override fun onVisibleBehindCanceled() {
        // On-demand video only pauses, while live video, or video of unknown type, ends the
        // activity with an OK result and its position.
        if (!currentVideoIsLive()) {
            player?.pause()
        } else {
            handleStop()
        }
        super.onVisibleBehindCanceled()
    }

    companion object {
        @JvmStatic
        fun newIntent(options: Options): Intent {
            return Intent(BaseObject.applicationContext, NewMediaControlActivity::class.java).apply {
                putExtra(SOURCE_ID, options.source)
                putExtra(MIME_TYPE, options.mimeType)
                val extras = Bundle()
                extras.putSerializable(OPTIONALS, (options.options as HashMap<String, Any>))
                putExtras(extras)
            }
        }
        private const val TAG = "NewMediaControlActivity"
        /**
         * Result codes 2 and 3 tell a player error apart from a normal stop; the ERROR, STATE and
         * POSITION keys name the extras in the returned Intent.
         */
        const val REQUEST_PLAYER = 0
        const val RESULT_PLAYER_ERROR = 2
        const val RESULT_PLAYER_OK = 3
        const val ERROR = "ERROR"
        const val STATE = "STATE"
        const val POSITION = "POSITION"
        private const val SOURCE_ID = "SOURCE_ID"
        private const val MIME_TYPE = "MIME_TYPE"
        private const val OPTIONALS = "OPTIONALS"
    }
}
