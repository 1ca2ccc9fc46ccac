/*
 * Tests the player framework on its own, with a fake playback and two counting plugins registered
 * in Loader. It covers event delivery, unsubscription and main-thread dispatch in BaseObject, and
 * how Core and Container build plugins and choose a playback on each load. The plugin counters
 * live in a companion, so setUp clears them and tearDown unregisters both plugin entries before
 * the next test.
 */
package io.meltaria.player

import android.os.Bundle
import android.os.Looper
import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.Options
import io.meltaria.player.components.Container
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.components.PlaybackEntry
import io.meltaria.player.plugin.Loader
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.container.ContainerPlugin
import io.meltaria.player.plugin.core.CorePlugin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FrameworkTest {

    /**
     * Counts play calls and triggers PLAYING, so a test can see that loading starts playback.
     */
    class FakePlayback(source: String, mimeType: String?, options: Options) :
        Playback(source, mimeType, options, "fake", { _, mime -> mime == "fake/type" }) {
        var played = 0
        override fun play(): Boolean {
            played++
            trigger(Event.PLAYING.value)
            return true
        }
    }

    /**
     * Counts constructions and destroy calls to show how many instances each load makes and
     * disposes of.
     */
    class CountingCorePlugin(core: Core) : CorePlugin(core, "countingCore") {
        init { created++ }
        override fun destroy() {
            destroyed++
            super.destroy()
        }
        companion object {
            var created = 0
            var destroyed = 0
        }
    }

    /**
     * Records, in order, the load events its container emits after the plugin is built.
     */
    class RecordingContainerPlugin(container: Container) : ContainerPlugin(container, "recordingContainer") {
        val heard = mutableListOf<String>()
        init {
            listenTo(container, InternalEvent.WILL_LOAD_SOURCE.value) { heard += "willLoad" }
            listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value) { heard += "didChangePlayback" }
        }
    }

    private val fakeEntry = PlaybackEntry("fake", { _, mime -> mime == "fake/type" }, ::FakePlayback)
    private val corePluginEntry = PluginEntry.Core("countingCore", ::CountingCorePlugin)
    private val containerPluginEntry = PluginEntry.Container("recordingContainer", ::RecordingContainerPlugin)

    @Before
    fun setUp() {
        Player.initialize(RuntimeEnvironment.getApplication())
        CountingCorePlugin.created = 0
        CountingCorePlugin.destroyed = 0
        Loader.register(fakeEntry)
        Loader.register(corePluginEntry)
        Loader.register(containerPluginEntry)
    }

    @After
    fun tearDown() {
        Loader.unregisterPlugin(corePluginEntry.name)
        Loader.unregisterPlugin(containerPluginEntry.name)
    }

    @Test
    fun eventsReachListenersUntilTheyStopListening() {
        val emitter = BaseObject()
        val listener = BaseObject()
        val heard = mutableListOf<String?>()
        // listenTo returns an id that stopListening(id) later uses to remove this listener. The
        // once listener was added second, so on the first trigger it runs after this one.
        val id = listener.listenTo(emitter, "ping") { heard += it?.getString("n") }
        listener.once("ping", { heard += "once" }, emitter)

        emitter.trigger("ping", Bundle().apply { putString("n", "1") })
        emitter.trigger("ping", Bundle().apply { putString("n", "2") })
        listener.stopListening(id)
        emitter.trigger("ping", Bundle().apply { putString("n", "3") })
        // The once listener fired only for "1", and "3" went unheard after stopListening(id).
        assertEquals(listOf("1", "once", "2"), heard)

        listener.listenTo(emitter, "other") { heard += "other" }
        // Without an id, stopListening drops every remaining listener of this object, so "other"
        // adds nothing.
        listener.stopListening()
        emitter.trigger("other")
        assertEquals(3, heard.size)
    }

    @Test
    fun triggerFromAnotherThreadIsDeliveredOnTheMainThread() {
        val emitter = BaseObject()
        var deliveredOnMain: Boolean? = null
        emitter.on("ping") { deliveredOnMain = Looper.myLooper() == Looper.getMainLooper() }
        // The trigger comes from a background thread. The callback has not run after join, and it
        // runs on the main looper only when that looper is idled.
        Thread { emitter.trigger("ping") }.apply { start(); join() }
        assertNull(deliveredOnMain)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, deliveredOnMain)
    }

    @Test
    fun eachLoadBuildsTheRegisteredPluginsAndThePlaybackThatSupportsTheSource() {
        val core = Core(Options("video", "fake/type"))
        core.load()
        // One load makes one core plugin and calls play once on the playback chosen for
        // "fake/type".
        assertEquals(1, CountingCorePlugin.created)
        val container = core.activeContainer!!
        val playback = core.activePlayback as FakePlayback
        assertEquals(1, playback.played)
        assertTrue(core.plugins.any { it is CountingCorePlugin })
        val recorder = container.plugins.filterIsInstance<RecordingContainerPlugin>().single()
        // The container plugin exists before the source loads, so it hears the will-load event
        // first and then the playback change.
        assertEquals(listOf("willLoad", "didChangePlayback"), recorder.heard)

        // Reloading destroys the previous plugin instance and builds a new one: one destroyed, two
        // created.
        core.load()
        assertEquals(1, CountingCorePlugin.destroyed)
        assertEquals(2, CountingCorePlugin.created)

        // Once the entry is unregistered, a load builds no such plugin.
        Loader.unregisterPlugin(corePluginEntry.name)
        core.load()
        assertEquals(2, CountingCorePlugin.created)
        assertTrue(core.plugins.none { it is CountingCorePlugin })
    }

    @Test
    fun containerLoadReplacesThePlaybackAndTheCoreReportsIt() {
        val core = Core(Options("video", "fake/type"))
        core.load()
        val first = core.activePlayback
        val heard = mutableListOf<String>()
        // Each listener captures whether the first playback is still active. It still is during
        // the will event, and it has been replaced by the did event.
        core.on(InternalEvent.WILL_CHANGE_ACTIVE_PLAYBACK.value) { heard += "will:${core.activePlayback === first}" }
        core.on(InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) { heard += "did:${core.activePlayback !== first}" }

        assertTrue(core.activeContainer!!.load("other", "fake/type"))
        assertEquals(listOf("will:true", "did:true"), heard)
        // The replacement playback is also played once when loaded.
        assertEquals(1, (core.activePlayback as FakePlayback).played)

        // No entry supports this MIME type, so load returns false and leaves no active playback.
        assertEquals(false, core.activeContainer!!.load("unknown", "no/such-type"))
        assertNull(core.activePlayback)
    }
}
