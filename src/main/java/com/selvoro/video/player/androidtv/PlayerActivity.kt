/*
 * Hosts a Player fragment in an activity started for a result, and returns either the playback
 * position and state or an error bundle when it ends. onCreate sets the theme before super so that
 * it applies. configurePlayer then registers a core plugin that captures the Core, creates the
 * Player, binds the event handlers, builds Options from the launching intent's extras and attaches
 * the fragment. Stopping, an exit request and a cancelled visible-behind state all lead to
 * handleStop, while error events go to handleError. Both check the finished flag under the same
 * lock, so only the first of them sets the result and finishes.
 */
package com.selvoro.video.player.androidtv

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import com.selvoro.video.player.Player
import com.selvoro.video.player.R
import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.internal.AppLogger
import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.ErrorInfo
import io.meltaria.player.base.ErrorInfoData
import io.meltaria.player.base.Event
import io.meltaria.player.base.Options
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.Loader
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.core.CorePlugin
import java.util.HashMap

@Suppress("DEPRECATION")
@Deprecated("You should use Player instead")
internal class PlayerActivity : FragmentActivity() {
    /**
     * Set by ExposedCorePlugin's init when the plugin is built for a Core. It stays null until
     * then, so currentVideoIsLive returns false.
     */
    private var exposedCore: Core? = null
    internal var player: Player? = null
        private set
    /**
     * Set by handleStop or handleError so that a second result or a second finish is never
     * attempted.
     */
    private var finished: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_Player)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.player_activity)
        configurePlayer()
    }

    /**
     * Each key event goes to the player first, and the default handling still produces the
     * returned value.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        player?.holdKeyEvent(event)
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        player?.holdKeyEvent(event)
        return super.onKeyUp(keyCode, event)
    }

    override fun onBackPressed() {
        // do nothing
    }

    /**
     * Asks to keep playing behind another activity after pausing; if the system withdraws that,
     * onVisibleBehindCanceled runs.
     */
    override fun onPause() {
        super.onPause()
        @Suppress("DEPRECATION")
        requestVisibleBehind(true)
    }

    override fun onStop() {
        super.onStop()
        handleStop()
    }

    /**
     * A non-live video is only paused so it can resume, while a live stream is stopped and the
     * activity finishes with a result.
     */
    override fun onVisibleBehindCanceled() {
        if (!currentVideoIsLive()) {
            player?.pause()
        } else {
            handleStop()
        }
        super.onVisibleBehindCanceled()
    }

    private fun configurePlayer() {
        // The plugin is registered before the Player is built, so the Core created for it can
        // construct the plugin and fill exposedCore.
        Loader.register(PluginEntry.Core(EXPOSE_CORE_PLUGIN_NAME, this::ExposedCorePlugin))
        player = Player()
        bindEvents()
        // A missing or non-map OPTIONALS extra yields an empty map instead of null.
        val optionals = intent.extras?.getSerializable(OPTIONALS) as? HashMap<String, Any>
            ?: HashMap<String, Any>()
        val options = Options(intent.getStringExtra(SOURCE_ID), intent.getStringExtra(MIME_TYPE), optionals)
        player?.apply {
            configure(options)
            supportFragmentManager.beginTransaction()
                .replace(R.id.player_container, this)
                .commit()
        }
    }

    private fun bindEvents() {
        player?.apply {
            on(PlayerEvent.AUTHORIZED.value, AuthorizedHandler)
            on(Event.DID_PAUSE.value, DidPauseHandler)
            on(Event.ERROR.value) { handleError(it) }
            // An exit request reuses onStop, which runs super.onStop and then handleStop.
            on(PlayerEvent.REQUEST_EXIT_PLAYER.value) { this@PlayerActivity.onStop() }
        }
    }

    /**
     * False when no core has been captured or no playback is active.
     */
    private fun currentVideoIsLive() = exposedCore?.activePlayback?.mediaType == Playback.MediaType.LIVE

    private fun handleStop() {
        synchronized(this) {
            if (!finished) {
                AppLogger.info(TAG, "handleStop")
                val data = Intent().apply {
                    // Position and state may be null if the player is gone; the state is stored as
                    // its enum name.
                    putExtra(POSITION, player?.position)
                    putExtra(STATE, player?.state?.name)
                }
                setResult(RESULT_PLAYER_OK, data)
                // The result is set before stopping and finishing so it is in place when the
                // activity closes.
                player?.stop()
                finish()
                finished = true
            }
        }
    }

    private fun handleError(event: Bundle?) {
        synchronized(this) {
            if (!finished) {
                var errorPayload = event
                // Transforming the exception to a string value
                val errorInfo = event?.getParcelable<ErrorInfo>(Event.ERROR.value)
                if (errorInfo != null) {
                    val exception = errorInfo.extras?.getSerializable(ErrorInfoData.EXCEPTION.value)
                    if (exception != null) {
                        errorPayload = Bundle()
                        val errorExtrasBundle = Bundle().apply {
                            putString(ErrorInfoData.EXCEPTION.value, exception.toString())
                        }
                        val errorInfoWithExtras = ErrorInfo(
                            message = errorInfo.message,
                            code = errorInfo.code,
                            extras = errorExtrasBundle
                        )
                        errorPayload.putParcelable(Event.ERROR.value, errorInfoWithExtras)
                    }
                }
                val data = Intent().apply {
                    putExtra(ERROR, errorPayload)
                }
                setResult(RESULT_PLAYER_ERROR, data)
                finish()
                finished = true
            }
        }
    }

    /**
     * An inner class, so its init can write the activity's exposedCore when the framework builds
     * it with a Core.
     */
    private inner class ExposedCorePlugin(core: Core) : CorePlugin(core, name = EXPOSE_CORE_PLUGIN_NAME) {
        init {
            exposedCore = core
        }
    }

    companion object {
        const val REQUEST_PLAYER: Int = 0
        const val RESULT_PLAYER_ERROR: Int = 2
        const val RESULT_PLAYER_OK: Int = 3
        const val POSITION: String = "POSITION"
        const val STATE: String = "STATE"
        const val ERROR: String = "ERROR"
        private const val TAG: String = "PlayerActivity"
        private const val SOURCE_ID = "SOURCE_ID"
        private const val MIME_TYPE = "MIME_TYPE"
        private const val OPTIONALS = "OPTIONALS"
        private const val EXPOSE_CORE_PLUGIN_NAME = "exposeCorePlugin"
        @JvmStatic
        @Deprecated("")
        fun newIntent(options: Options): Intent = Intent(BaseObject.applicationContext, PlayerActivity::class.java).apply {
            putExtra(SOURCE_ID, options.source)
            putExtra(MIME_TYPE, options.mimeType)
            putExtras(Bundle().apply {
                putSerializable(OPTIONALS, options.options)
            })
        }
    }
}
