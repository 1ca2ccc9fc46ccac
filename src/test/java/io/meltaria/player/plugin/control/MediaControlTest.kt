/*
 * Robolectric tests of MediaControl running inside a loaded Core. The Core plays through a
 * FakePlayback registered for "fake/type", and a MediaControl subclass that does not accept BACK
 * as an activation key. setUp registers the fake playback, ExternalInputPlugin and the subclass
 * under MediaControl's name. tearDown unregisters the input plugin and re-registers the stock
 * MediaControl entry. Key presses go through ExternalInputPlugin.holdKeyEvent, and time is
 * advanced through the main looper's shadow.
 */
package io.meltaria.player.plugin.control

import android.os.Looper
import android.view.KeyEvent
import io.meltaria.player.Player
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.MeltariaOption
import io.meltaria.player.base.Options
import io.meltaria.player.base.keys.Key
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.components.PlaybackEntry
import io.meltaria.player.plugin.Loader
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.core.externalinput.ExternalInputPlugin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MediaControlTest {

    /**
     * Supports only the "fake/type" MIME type; play and pause change the state and fire their
     * event synchronously, and both always report success.
     */
    class FakePlayback(source: String, mimeType: String?, options: Options) :
        Playback(source, mimeType, options, "fake", { _, mime -> mime == "fake/type" }) {
        override var state = State.NONE
        override val canPlay = true
        override val canPause = true
        override fun play(): Boolean = move(State.PLAYING, Event.PLAYING)
        override fun pause(): Boolean = move(State.PAUSED, Event.DID_PAUSE)
        private fun move(newState: State, event: Event): Boolean {
            state = newState
            trigger(event.value)
            return true
        }
    }

    class BackIgnoringMediaControl(core: Core) : MediaControl(core) {
        override val invalidActivationKeys = listOf(Key.BACK)
    }

    private lateinit var core: Core
    /**
     * Collects the enum names of the show and hide events in firing order.
     */
    private val heard = mutableListOf<String>()

    @Before
    fun setUp() {
        Player.initialize(RuntimeEnvironment.getApplication())
        Loader.register(PlaybackEntry("fake", { _, mime -> mime == "fake/type" }, ::FakePlayback))
        Loader.register(ExternalInputPlugin.entry)
        // Registering under MediaControl.name puts the subclass in place of the stock control for
        // these tests.
        Loader.register(PluginEntry.Core(MediaControl.name, ::BackIgnoringMediaControl))
    }

    @After
    fun tearDown() {
        Loader.unregisterPlugin(ExternalInputPlugin.name)
        Loader.register(MediaControl.entry)
    }

    /**
     * Listeners are attached after core.load(), so show and hide events fired while loading are
     * not recorded.
     */
    private fun load(options: Options = Options("video", "fake/type")) {
        core = Core(options)
        core.load()
        listOf(InternalEvent.WILL_SHOW_MEDIA_CONTROL, InternalEvent.DID_SHOW_MEDIA_CONTROL,
            InternalEvent.WILL_HIDE_MEDIA_CONTROL, InternalEvent.DID_HIDE_MEDIA_CONTROL).forEach { event ->
            core.on(event.value) { heard += event.name }
        }
    }

    /**
     * single() fails the test when the Core holds none or more than one plugin of that type.
     */
    private inline fun <reified T> plugin(): T = core.plugins.filterIsInstance<T>().single()

    /**
     * Only a key-down event is sent.
     */
    private fun press(keyCode: Int) = plugin<ExternalInputPlugin>().holdKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))

    @Test
    fun showsOnAnActivationKeyOnlyAndHidesAfterItsDuration() {
        load()
        val mediaControl = plugin<MediaControl>()

        // BACK is excluded from activation keys, so the control stays hidden and no event fires.
        press(KeyEvent.KEYCODE_BACK)
        assertFalse(mediaControl.isVisible)
        assertEquals(emptyList<String>(), heard)

        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(mediaControl.isVisible)
        assertEquals(listOf("WILL_SHOW_MEDIA_CONTROL", "DID_SHOW_MEDIA_CONTROL"), heard)

        // The control was shown at 0 s, BACK is pressed at 2.5 s, and the control is still visible
        // at 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        press(KeyEvent.KEYCODE_BACK)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        assertTrue(mediaControl.isVisible)

        // At 7 s after showing, the control is hidden and both hide events have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(mediaControl.isVisible)
        assertTrue(mediaControl.hideAnimationEnded)
        assertEquals(listOf("WILL_HIDE_MEDIA_CONTROL", "DID_HIDE_MEDIA_CONTROL"), heard.drop(2))
    }

    @Test
    fun placesElementsInTheOrderTheOptionGives() {
        val options = Options("video", "fake/type")
        // A comma-separated list with spaces; the time indicator is named before the play button.
        options[MeltariaOption.MEDIA_CONTROL_PLUGINS.value] = "${TimeIndicatorPlugin.name}, ${PlayButton.name}"
        load(options)
        val playButtonView = plugin<PlayButton>().view
        val timeView = plugin<TimeIndicatorPlugin>().view
        val slot = playButtonView.parent as android.view.ViewGroup

        assertSame(slot, timeView.parent)
        // Both views share one parent, and their child order follows the option, not registration
        // order.
        assertEquals(listOf(timeView, playButtonView), (0 until slot.childCount).map { slot.getChildAt(it) })
    }

    @Test
    fun playButtonTogglesThePlaybackAndAPauseShowsTheControl() {
        load()
        val playback = core.activePlayback!!
        val playButton = plugin<PlayButton>()
        // Loading the core already leaves the fake playback playing.
        assertEquals(Playback.State.PLAYING, playback.state)

        playButton.view.performClick()
        assertEquals(Playback.State.PAUSED, playback.state)
        // A pause shows the media control without any key press.
        assertTrue(plugin<MediaControl>().isVisible)

        playButton.view.performClick()
        assertEquals(Playback.State.PLAYING, playback.state)
    }
}
