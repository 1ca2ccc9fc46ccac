/*
 * Runs full-screen playback of a Media passed in the launching intent. onCreate first changes the
 * global plugin Loader and installs a PlaybackControlsFragment, then asks PlaybackApiClient for a
 * stream URL. Once a URL arrives, it adds the Player fragment and configures it with that source
 * and a start position. Player events push duration, position, buffer and pause state into the
 * controls fragment. The fragment's button clicks come back through the Listener methods to drive
 * the player. Any failure ends the activity with result code 2.
 */
package br.tv.horizonte.android.premierefc.usecases.player.custom

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.leanback.watchNext.WatchNextPlugin
import br.tv.horizonte.android.premierefc.usecases.player.Media
import br.tv.horizonte.android.premierefc.usecases.player.PlayerAudioFocusPlugin
import br.tv.horizonte.android.premierefc.usecases.player.custom.api.PlaybackApiClient

import io.meltaria.player.Player
import io.meltaria.player.base.MeltariaOption
import io.meltaria.player.base.Event
import io.meltaria.player.base.Options
import io.meltaria.player.plugin.Loader
import io.meltaria.player.plugin.control.FullscreenButton
import io.meltaria.player.plugin.control.PlayButton
import io.meltaria.player.plugin.control.SeekbarPlugin
import io.meltaria.player.plugin.control.TimeIndicatorPlugin

import java.lang.ref.WeakReference

class CustomPlaybackActivity : FragmentActivity(), PlaybackControlsFragment.Listener {

    companion object {
        private const val MEDIA_EXTRA_KEY = "media_extra_key"

        /**
         * The Media goes in as an extra, and startPlayback reads it back with
         * getSerializableExtra.
         */
        fun newIntent(context: Context, media: Media): Intent =
            Intent(context, CustomPlaybackActivity::class.java).apply {
                putExtra(MEDIA_EXTRA_KEY, media)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_player)
        // The plugins and the controls are set up before startPlayback, so both are in place when
        // the player is configured.
        configurePlayer()
        configurePlaybackControls()
        startPlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the assistant plugin is unregistered here; the other registrations stay in the
        // Loader.
        deconfigurePlayer()
    }

    /**
     * This is created with the activity but only added to the layout once a URL arrives.
     */
    private val player = Player()

    private fun startPlayback() {
        // A missing extra, or one that is not a Media, finishes the activity with result code 2
        // and a null error bundle.
        val media = intent.getSerializableExtra(MEDIA_EXTRA_KEY) as? Media
                ?: return finishWithError(null)

        showLoading()
        // Only path is checked, and error is not used; a null path ends the activity the same way
        // as a missing Media.
        PlaybackApiClient().getMediaUrl(media.mediaMessage.mediaId) { path, error ->
            hideLoading()

            if (path != null) {
                displayPlayer(path, media)
            } else {
                finishWithError(null)
            }
        }
    }

    private fun showLoading() {
        findViewById<LinearLayout>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        findViewById<LinearLayout>(R.id.progressBar)?.visibility = View.GONE
    }

    private fun displayPlayer(source: String, media: Media) {
        // Because safeAddFragment returns early when the fragment is already added, a repeated
        // call does not add the player twice.
        safeAddFragment(R.id.player_container, player)

        player.isFullscreen = true
        player.configure(Options(
            source = source,
            options = hashMapOf(
                "WatchNextPlugin.MediaMetaData" to media,
                MeltariaOption.START_AT.value to (media.position ?: 0L)
            )
        ))
        configureMeltariaEvents()
    }

    private fun configurePlayer() {
        // This removes the library's own fullscreen, play, time and seekbar controls; the
        // on-screen controls come from PlaybackControlsFragment instead.
        Loader.unregisterPlugin(FullscreenButton.name)
        Loader.unregisterPlugin(PlayButton.name)
        Loader.unregisterPlugin(TimeIndicatorPlugin.name)
        Loader.unregisterPlugin(SeekbarPlugin.name)
        Loader.register(PlayerAssistantPlugin.entry)
        Loader.register(PlayerAudioFocusPlugin.entry)
        Loader.register(WatchNextPlugin.entry)
    }

    private fun deconfigurePlayer() {
        Loader.unregisterPlugin(PlayerAssistantPlugin.name)
    }

    private val controlsFragment: PlaybackControlsFragment = PlaybackControlsFragment()

    private fun configurePlaybackControls() {
        // The fragment holds the activity only through a WeakReference.
        controlsFragment.listener = WeakReference(this)
        supportFragmentManager.beginTransaction()
                .replace(R.id.controls_container, controlsFragment)
                .commit()
    }

    /**
     * commitAllowingStateLoss lets the add go through even after the state has been saved, for
     * example when the URL callback arrives late.
     */
    fun safeAddFragment(containerId: Int, fragment: Fragment) {
        if (fragment.isAdded) {
            return
        }
        supportFragmentManager.beginTransaction()
                .add(containerId, fragment)
                .commitAllowingStateLoss()
    }

    // region Meltaria
    private fun configureMeltariaEvents() {
        player.on(Event.READY.value) {
            controlsFragment.setDuration(player.duration.toLong())
        }
        player.on(Event.DID_PAUSE.value) {
            // Passing true means paused, so the button shows play and the overlay appears.
            controlsFragment.setState(true)
        }
        player.on(Event.PLAYING.value) {
            controlsFragment.setState(false)
        }
        player.on(Event.DID_STOP.value) {
            // A stop finishes the activity without setting a result.
            finish()
        }
        player.on(Event.DID_UPDATE_POSITION.value) {
            controlsFragment.setPosition(player.position.toLong())
        }
        player.on(Event.DID_UPDATE_BUFFER.value) { bundle ->
            bundle?.let {
                val percentage = it.getDouble("percentage")
                // For example, a percentage of 0.5 with a duration of 600 gives 300, which the
                // fragment scales by 1000.
                controlsFragment.setBufferedPosition((percentage * player.duration).toLong())
            }
        }
        player.on(Event.ERROR.value) { bundle ->
            finishWithError(bundle)
        }
    }
    // endregion

    private fun finishWithError(bundle: Bundle?) {
        val intent = Intent().apply {
            putExtra("ERROR", bundle)
        }
        // Result code 2 marks an error for the caller. The extra holds the Meltaria ERROR bundle, or
        // null.
        setResult(2, intent)
        finish()
    }

    // region Playback Controls Fragment
    override fun onPlayPauseAction() {
        // Any state other than PAUSED leads to pause().
        if (player.state == Player.State.PAUSED) {
            player.play()
        } else {
            player.pause()
        }
    }

    /**
     * This is the step for rewind and fast-forward, in the same unit as player.position.
     */
    public var seekSpeed: Int = 10

    override fun onRewindAction() {
        // For example, position 7 with step 10 gives max(-3, 0) = 0, so a seek never goes below
        // the start.
        val newPosition = Math.max((player.position - seekSpeed).toInt(), 0)
        player.seek(newPosition)
    }

    override fun onFastForwardAction() {
        // For example, position 95 with step 10 and duration 100 gives min(105, 100) = 100.
        val newPosition = Math.min((player.position + seekSpeed).toInt(), player.duration.toInt())
        player.seek(newPosition)
    }
    // endregion
}
