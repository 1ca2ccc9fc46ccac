/*
 * Checks the splash screen's version check in three outcomes: up to date goes on to the main
 * screen, outdated opens the update screen, and an unreadable answer still lets the user in.
 * versions swaps in a versions.json by copying stubs/data to a temporary directory and pointing
 * the standin.data property at it, and restoreData clears that property after each test. One test
 * builds the splash outside Tv's stack, so its pause and resume can be checked for a single start.
 */
package br.tv.horizonte.android.premierefc

import br.com.alsavel.avcapiclient.presentation.tv.TvUpdateActivity
import android.os.Looper
import br.tv.horizonte.android.premierefc.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * From the launcher, the splash checks the version against the stand-in and goes on to the
 * main screen; an outdated version opens the update screen instead, and a failed check lets the
 * user in.
 */
@RunWith(TvRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class StartTest {

    @After
    fun restoreData() {
        System.clearProperty("standin.data")
    }

    /** The stand-in's data, with versions.json replaced. */
    private fun versions(json: String) {
        val dir = Files.createTempDirectory("standin").toFile()
        // The whole data directory is copied so that only versions.json differs from the default.
        File("stubs/data").copyRecursively(dir)
        File(dir, "versions.json").writeText(json)
        System.setProperty("standin.data", dir.path)
    }

    @Test
    fun upToDateVersionReachesTheMainScreen() {
        val tv = Tv().launch()
        // This is checked right after launch, before any time passes, so the splash is still on
        // top.
        assertEquals(SplashActivity::class.java, tv.activity!!.javaClass)
        tv.waitFor("the main screen") { tv.activity is MainActivity }
        assertTrue(StandInServer.LOG.any { it.contains("api.avc.example/plataforma/2/aplicacao/1/versao/10031") })
    }

    @Test
    fun splashPausedAndResumedOpensTheMainScreenOnce() {
        // Tv is built only for its setup (server started, touch mode off, alarms, TV provider).
        // The splash is built apart from Tv's stack, so its starts stay queued on its shadow.
        Tv()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        splash.pause().resume()
        // That is 60 steps of 100 ms, six seconds of looper time, with 20 ms of real sleep each so
        // that the network answer can arrive.
        repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        // Draining the whole queue means a second MainActivity start would fail the assertion.
        val started = generateSequence { shadowOf(splash.get()).nextStartedActivity }.toList()
        assertEquals(listOf(MainActivity::class.java.name), started.map { it.component?.className })
    }

    @Test
    fun outdatedVersionOpensTheUpdateScreen() {
        // A single record for platform 2 and app 1, the numbers in the request path checked above.
        versions("""[{"platform": 2, "app": 1, "latest": 10040, "supported": 10035, "adsEnabled": true, "message": "Atualize"}]""")
        val tv = Tv().launch()
        tv.waitFor("the update screen") { tv.activity is TvUpdateActivity }
    }

    @Test
    fun failedCheckLetsTheUserIn() {
        // An unreadable body makes the check fail, and the test still expects the main screen.
        versions("""not json""")
        val tv = Tv().launch()
        tv.waitFor("the main screen") { tv.activity is MainActivity }
    }
}
