/*
 * Robolectric tests that drive ExoPlayerPlayback with a real player on a generated silent WAV
 * file, then check event order, error reporting, the mapping of tracks to languages and which
 * sources it accepts. playbackOf subscribes to every public and internal event before anything
 * plays: each name goes into heard and its payload into payloads. It also stores the instance so
 * tearDown destroys it. idleUntil advances the main looper in 20 ms steps until a condition holds,
 * giving up after ten seconds of wall-clock time.
 */
package io.meltaria.player.playback

import android.os.Bundle
import android.os.Looper
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.util.MimeTypes
import io.meltaria.player.Player
import io.meltaria.player.base.ErrorInfo
import io.meltaria.player.base.ErrorInfoData
import io.meltaria.player.base.Event
import io.meltaria.player.base.EventData
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.InternalEventData
import io.meltaria.player.base.MeltariaOption
import io.meltaria.player.base.Options
import io.meltaria.player.components.LanguageInfo
import io.meltaria.player.components.LanguageRole
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.Loader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExoPlayerPlaybackTest {

    /**
     * Keeps every event name in the order it fired, duplicates included, so assertHeardInOrder can
     * check sequences.
     */
    private val heard = mutableListOf<String>()
    /**
     * Keeps only the latest Bundle per event name, so a later firing of the same event overwrites
     * the earlier payload.
     */
    private val payloads = mutableMapOf<String, Bundle?>()
    private var playback: ExoPlayerPlayback? = null

    @Before
    fun setUp() {
        Player.initialize(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        // Stays null in tests that never call playbackOf, such as the source-support test.
        playback?.destroy()
    }

    /** A silent mono 16-bit PCM WAV file. */
    private fun wavFile(seconds: Int): File {
        val rate = 8000
        // Data bytes are samples per second times 2 bytes per mono 16-bit sample times seconds;
        // for 3 seconds that is 8000 * 2 * 3 = 48000 bytes after a 44-byte header.
        val size = rate * 2 * seconds
        // allocate zero-fills the buffer, so the sample data left unwritten is silence; WAV fields
        // are little-endian.
        val buffer = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
        // plus the data.
        buffer.put("RIFF".toByteArray()).putInt(36 + size).put("WAVE".toByteArray())
        // A 16-byte fmt chunk: format 1 (PCM), 1 channel, the sample rate, a byte rate of rate *
        // 2, a block align of 2 and 16 bits per sample.
        buffer.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2)
            .putShort(2).putShort(16)
        buffer.put("data".toByteArray()).putInt(size)
        return File.createTempFile("clip", ".wav").apply { writeBytes(buffer.array()); deleteOnExit() }
    }

    /**
     * Listeners are attached before play() so that events fired during preparation are recorded
     * too.
     */
    private fun playbackOf(source: String, options: Options = Options()) =
        ExoPlayerPlayback(source, null, options).also { playback ->
            this.playback = playback
            (Event.values().map { it.value } + InternalEvent.values().map { it.value }).forEach { name ->
                playback.on(name) {
                    heard += name
                    payloads[name] = it
                }
            }
        }

    private fun idleUntil(condition: () -> Boolean) {
        val start = System.currentTimeMillis()
        // Ends when the condition holds or ten seconds of real time pass, whichever comes first.
        while (!condition() && System.currentTimeMillis() - start < 10_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The short real sleep lets the player's own threads post their work before the looper
            // is advanced again.
            Thread.sleep(2)
        }
        // Checked once more after the loop, so a timeout fails with the list of events heard so
        // far.
        assertTrue("condition not reached; heard $heard", condition())
    }

    private fun assertHeardInOrder(vararg expected: Event) {
        // One iterator is shared by all expected events, and any() consumes elements up to its
        // match. Each expected event must therefore appear after the previous one's match, with
        // other events allowed in between: heard [A, X, B] passes for A, B, but fails for B, A.
        val remaining = heard.iterator()
        expected.forEach { event ->
            assertTrue("${event.value} missing in order from $heard", remaining.asSequence().any { it == event.value })
        }
    }

    @Test
    fun playbackStateChangesFireThePlaybackEvents() {
        val playback = playbackOf(wavFile(3).toURI().toString())

        playback.play()
        // Without an audio renderer the position follows the test's clock.
        playback.player!!.trackSelectionParameters = playback.player!!.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true).build()
        idleUntil { playback.state == Playback.State.PLAYING }
        idleUntil { heard.contains(Event.DID_UPDATE_POSITION.value) }
        assertEquals(Playback.MediaType.VOD, playback.mediaType)
        // The 3-second file yields a duration of 3.0 seconds.
        assertEquals(3.0, playback.duration, 0.01)
        assertTrue(playback.pause())
        assertEquals(Playback.State.PAUSED, playback.state)
        // The seek happens while paused, so the position reads exactly the target second.
        assertTrue(playback.seek(1))
        assertEquals(1.0, playback.position, 0.01)
        playback.play()
        // Playing on from 1 s runs to the end of the clip, which leaves the playback IDLE after
        // DID_COMPLETE.
        idleUntil { playback.state == Playback.State.IDLE }
        assertTrue(playback.stop())

        // WILL_PLAY and PLAYING are listed twice, once for the first play() and once for the
        // play() after the seek.
        assertHeardInOrder(
            Event.WILL_PLAY, Event.STALLING, Event.DID_CHANGE_MEDIA_TYPE, Event.READY, Event.PLAYING,
            Event.WILL_PAUSE, Event.DID_PAUSE, Event.WILL_SEEK, Event.DID_SEEK,
            Event.WILL_PLAY, Event.PLAYING, Event.DID_COMPLETE, Event.WILL_STOP, Event.DID_STOP
        )
        val position = payloads[Event.DID_UPDATE_POSITION.value]!!
        // The percentage is time * 100 / duration with a duration of 3 s; for example, time 1.5
        // gives 50.
        assertEquals(position.getDouble("time") * 100 / 3, position.getDouble("percentage"), 0.01)
        assertTrue(payloads[Event.DID_UPDATE_BUFFER.value]!!.getDouble("percentage") in 0.0..100.0)
        // Stopping releases the underlying player.
        assertNull(playback.player)
    }

    @Test
    fun aSourceThatFailsToLoadFiresErrorWithTheException() {
        // The file does not exist, so loading the source fails.
        val playback = playbackOf(File("missing.wav").toURI().toString())

        playback.play()
        idleUntil { playback.state == Playback.State.ERROR }

        // The ErrorInfo travels in the ERROR payload under the event's own name as its key.
        val errorInfo = payloads[Event.ERROR.value]!!.getParcelable<ErrorInfo>(Event.ERROR.value)!!
        assertEquals(1018, errorInfo.code)
        // The ExoPlaybackException is carried serialized in the ErrorInfo extras, and its type
        // marks a source failure.
        val exception = errorInfo.extras!!.getSerializable(ErrorInfoData.EXCEPTION.value) as ExoPlaybackException
        assertEquals(ExoPlaybackException.TYPE_SOURCE, exception.type)
    }

    @Test
    fun tracksMapToLanguagesAndTheDefaultsAreSelected() {
        // The default audio asks for the Portuguese audio-description track, and the default
        // subtitle asks for English.
        val described = LanguageInfo("pt", LanguageRole.AUDIO_DESCRIPTION.value)
        val options = Options().apply {
            this[MeltariaOption.DEFAULT_AUDIO.value] = described
            this[MeltariaOption.DEFAULT_SUBTITLE.value] = "en"
        }
        val playback = playbackOf(wavFile(1).toURI().toString(), options)
        playback.play()
        // main has two plain Portuguese tracks; description is flagged as describing video;
        // unnamed has no language; english is a WebVTT text track.
        val main = TrackGroup(audio("pt", 0), audio("pt", 0))
        val description = TrackGroup(audio("pt", C.ROLE_FLAG_DESCRIBES_VIDEO))
        val unnamed = TrackGroup(audio(null, 0))
        val english = TrackGroup(Format.Builder().setSampleMimeType(MimeTypes.TEXT_VTT).setLanguage("en").build())

        // Calls the listener directly with synthetic Tracks, marking only main as selected.
        playback.playerListener.onTracksChanged(Tracks(listOf(
            group(main, selected = true), group(description), group(unnamed), group(english)
        )))

        val foundAudios = payloads[InternalEvent.DID_FIND_AUDIO.value]!!
            .getSerializable(InternalEventData.FOUND_AUDIOS.value) as ArrayList<*>
        // A plain "pt" track maps to LanguageInfo("pt"), the describes-video flag maps to the
        // audio-description role, and a missing language becomes "original"; the text group is not
        // listed among audios.
        assertEquals(listOf(LanguageInfo("pt"), described, LanguageInfo("original")), foundAudios)
        // The subtitle list always starts with "off", followed by each text language.
        assertEquals(listOf("off", "en"), payloads[InternalEvent.DID_FIND_SUBTITLE.value]!!
            .getStringArrayList(InternalEventData.FOUND_SUBTITLES.value))
        // The reported audio and subtitle follow the selection flags in the Tracks object: main is
        // selected and no text track is, hence "pt" and "off", not the requested defaults.
        assertEquals(LanguageInfo("pt"), payloads[Event.DID_UPDATE_AUDIO.value]!!
            .getSerializable(EventData.UPDATED_AUDIO.value))
        assertEquals("off", payloads[Event.DID_UPDATE_SUBTITLE.value]!!.getString(EventData.UPDATED_SUBTITLE.value))

        // The defaults are applied as overrides: the description group's track 0 and the English
        // group's track 0, with text left enabled.
        val parameters = playback.player!!.trackSelectionParameters
        assertEquals(listOf(0), parameters.overrides[description]!!.trackIndices)
        assertEquals(listOf(0), parameters.overrides[english]!!.trackIndices)
        assertFalse(parameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT))

        // Choosing plain Portuguese overrides main with both of its tracks, and choosing "off"
        // disables the text track type.
        playback.selectedAudio = LanguageInfo("pt")
        playback.selectedSubtitle = "off"
        val changed = playback.player!!.trackSelectionParameters
        assertEquals(listOf(0, 1), changed.overrides[main]!!.trackIndices)
        assertTrue(changed.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT))
    }

    @Test
    fun playsMediaSourcesButLeavesVideoIdsToOtherPlaybacks() {
        // supportsSource takes the source and the MIME type. HLS and DASH URLs are accepted even
        // with a DRM MIME type, while a video-id MIME type or an empty source is rejected.
        val supports = ExoPlayerPlayback.supportsSource
        assertTrue(supports("https://cdn.example/live/master.m3u8", null))
        assertTrue(supports("https://cdn.example/protected.mpd", "application/vnd.example.drm"))
        assertFalse(supports("12345", "application/vnd.example.videoid"))
        assertFalse(supports("", null))

        // The Loader picks ExoPlayerPlayback for an HLS URL.
        assertTrue(Loader.loadPlayback("https://cdn.example/live/master.m3u8", null, Options()) is ExoPlayerPlayback)
    }

    private fun audio(language: String?, roleFlags: Int) =
        Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).setLanguage(language).setRoleFlags(roleFlags).build()

    /**
     * Every track is reported as handled, and either all tracks in the group are selected or none
     * are.
     */
    private fun group(trackGroup: TrackGroup, selected: Boolean = false) = Tracks.Group(
        trackGroup, false, IntArray(trackGroup.length) { C.FORMAT_HANDLED }, BooleanArray(trackGroup.length) { selected }
    )
}
