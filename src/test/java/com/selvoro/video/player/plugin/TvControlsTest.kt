/*
 * Loads a Core with a fake VOD playback after DefaultPluginRegistry has swapped the stock controls
 * for the TV plugins, and attaches its view to a Robolectric activity. Tests drive it with key
 * events and clicks. Key presses go through ExternalInputPlugin and are followed by idling the
 * main looper so delayed UI work runs, and the state is then checked on the plugins and on the
 * fake playback. Plugin registrations outlive a test, so tearDown undoes the swap.
 */
package com.selvoro.video.player.plugin

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selvoro.video.player.R
import com.selvoro.video.player.internal.BackKeyListenerPlugin
import com.selvoro.video.player.internal.FastSeekKeyListenerPlugin
import com.selvoro.video.player.internal.LeftKeyListenerPlugin
import com.selvoro.video.player.internal.PlayPauseFeedbackPlugin
import com.selvoro.video.player.internal.StopKeyListenerPlugin
import com.selvoro.video.player.internal.TvQuickSeekPlugin
import com.selvoro.video.player.internal.TvSeekBar
import com.selvoro.video.player.internal.TvThumbSeekPlugin
import com.selvoro.video.player.plugin.container.ProfileAPIPlugin
import com.selvoro.video.player.plugin.control.LiveIndicatorPlugin
import com.selvoro.video.player.plugin.control.TvBackButtonPlugin
import com.selvoro.video.player.plugin.control.TvPlayButtonPlugin
import com.selvoro.video.player.plugin.control.TvSettingsButtonPlugin
import com.selvoro.video.player.plugin.control.TvVideoInfoPlugin
import com.selvoro.video.player.plugin.control.modal.TvModalPlugin
import com.selvoro.video.player.plugin.control.skip.TvSkipOpeningButton
import com.selvoro.video.player.plugin.control.skip.TvSkipRecapButton
import io.meltaria.player.Player
import io.meltaria.player.base.Event
import io.meltaria.player.base.Options
import io.meltaria.player.components.Core
import io.meltaria.player.components.LanguageInfo
import io.meltaria.player.components.Playback
import io.meltaria.player.components.PlaybackEntry
import io.meltaria.player.plugin.Loader
import io.meltaria.player.plugin.UIPlugin
import io.meltaria.player.plugin.control.FullscreenButton
import io.meltaria.player.plugin.control.MediaControl
import io.meltaria.player.plugin.control.PlayButton
import io.meltaria.player.plugin.control.SeekbarPlugin
import io.meltaria.player.plugin.control.TimeIndicatorPlugin
import io.meltaria.player.plugin.core.externalinput.ExternalInputPlugin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TvControlsTest {

    /**
     * A 120 s VOD at 30 s with two audio tracks, por selected. play and pause change the state and
     * emit the matching event so listening plugins update, while seek only records the seconds.
     */
    class VodPlayback(source: String, mimeType: String?, options: Options) :
        Playback(source, mimeType, options, "vod", { _, mime -> mime == MIME }) {
        override var state = State.NONE
        override val mediaType = MediaType.VOD
        override val canPlay = true
        override val canPause = true
        override val canSeek = true
        override val duration = 120.0
        override var position = 30.0
        override val availableAudios = setOf(LanguageInfo("por"), LanguageInfo("eng"))
        override var selectedAudio: LanguageInfo? = LanguageInfo("por")
        val seeks = mutableListOf<Int>()
        override fun play(): Boolean = move(State.PLAYING, Event.PLAYING)
        override fun pause(): Boolean = move(State.PAUSED, Event.DID_PAUSE)
        override fun seek(seconds: Int): Boolean { seeks += seconds; return true }
        private fun move(newState: State, event: Event): Boolean {
            state = newState
            trigger(event.value)
            return true
        }
    }

    private lateinit var core: Core
    private val playback get() = core.activePlayback as VodPlayback
    /**
     * single() fails the test unless exactly one loaded plugin is a T, and filterIsInstance also
     * matches subclasses.
     */
    private inline fun <reified T> plugin() = core.plugins.filterIsInstance<T>().single()

    @Before
    fun setUp() {
        Player.initialize(RuntimeEnvironment.getApplication())
        Loader.register(PlaybackEntry("vod", { _, mime -> mime == MIME }, ::VodPlayback))
        // Must run before the Core is built, because the plugins are created from the registry at
        // load.
        DefaultPluginRegistry().prepare()
        core = Core(Options(source = "video", mimeType = MIME)).apply { load() }
        // Setting core.view as the content of a started activity attaches the views to a window
        // for clicks and visibility checks. idle then runs the tasks posted during load.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(core.view)
        idle()
    }

    @After
    fun tearDown() {
        core.destroy()
        // Every TV entry is unregistered and the five stock entries are registered again, so later
        // tests start from the default set.
        listOf(TvVideoInfoPlugin.entry, TvMediaControl.entry, PlayPauseFeedbackPlugin.pluginEntry, TvPlayButtonPlugin.entry,
            BackKeyListenerPlugin.pluginEntry(), StopKeyListenerPlugin.entry, TvSeekBar.plugin, TvBackButtonPlugin.entry,
            LiveIndicatorPlugin.entry, TvSettingsButtonPlugin.entry, TvModalPlugin.entry, LeftKeyListenerPlugin.pluginEntry,
            FastSeekKeyListenerPlugin.Entry, TvQuickSeekPlugin.getPluginEntry(), TvThumbSeekPlugin.pluginEntry,
            TvSkipOpeningButton.entry, TvSkipRecapButton.entry, ProfileAPIPlugin.entry).forEach { Loader.unregisterPlugin(it.name) }
        listOf(MediaControl.entry, PlayButton.entry, SeekbarPlugin.entry, TimeIndicatorPlugin.entry, FullscreenButton.entry)
            .forEach { Loader.register(it) }
    }

    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun press(keyCode: Int) {
        plugin<ExternalInputPlugin>().run {
            holdKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
            holdKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        }
        // Idling 500 ms lets the immediate and delayed UI updates caused by the key run before any
        // assertion.
        idle(500)
    }

    @Test
    fun `the app's registry puts the TV controls in place of the stock ones`() {
        val classes = core.plugins.map { it.javaClass.simpleName }
        listOf("TvMediaControl", "TvSeekBar", "TvPlayButtonPlugin", "TvQuickSeekPlugin", "TvSettingsButtonPlugin", "TvModalPlugin")
            .forEach { assertTrue(it, it in classes) }
        // Compares exact classes rather than using is-checks.
        listOf(MediaControl::class.java, SeekbarPlugin::class.java, PlayButton::class.java, TimeIndicatorPlugin::class.java)
            .forEach { stock -> assertFalse(core.plugins.any { it.javaClass == stock }) }
    }

    @Test
    fun `a key shows the media control, and play and pause, seek bar, quick seek and audio choice work`() {
        // This still finds one plugin while the previous test finds no exact MediaControl, so the
        // TV media control is a MediaControl subtype.
        val mediaControl = plugin<MediaControl>()
        press(KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(mediaControl.isVisible)

        // Loading already started playback, so the first click pauses and the second plays again.
        plugin<TvPlayButtonPlugin>().view.performClick()
        assertEquals(Playback.State.PAUSED, playback.state)
        plugin<TvPlayButtonPlugin>().view.performClick()
        assertEquals(Playback.State.PLAYING, playback.state)

        // A position event with time 30 must show as "00:30" in the watched-time label.
        playback.trigger(Event.DID_UPDATE_POSITION.value, Bundle().apply {
            putDouble("time", 30.0)
            putDouble("percentage", 25.0)
        })
        assertEquals("00:30", plugin<TvSeekBar>().view.findViewById<TextView>(R.id.watched_time).text.toString())

        press(KeyEvent.KEYCODE_BACK)
        assertFalse(mediaControl.isVisible)
        // With the control hidden, DPAD_RIGHT quick-seeks 10 s from position 30, so the playback
        // receives 40.
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(listOf(40), playback.seeks)

        press(KeyEvent.KEYCODE_DPAD_UP)
        plugin<TvSettingsButtonPlugin>().view.performClick()
        idle(500)
        val modal = plugin<TvModalPlugin>()
        assertEquals(UIPlugin.Visibility.VISIBLE, modal.visibility)
        // The audio options are a list nested inside the modal's list of option groups. Child 1 is
        // expected to be eng, the second entry of availableAudios, so clicking it selects that
        // track.
        val options = modal.view.findViewById<RecyclerView>(R.id.tv_modal_media_option_plugin_list)
            .findViewById<View>(R.id.tv_audio_modal_plugin)
            .findViewById<RecyclerView>(R.id.tv_modal_media_option_plugin_option_list)
        options.getChildAt(1).performClick()
        assertEquals(LanguageInfo("eng"), playback.selectedAudio)
    }

    companion object {
        private const val MIME = "vod/type"
    }
}
