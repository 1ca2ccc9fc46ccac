package br.tv.horizonte.android.premierefc

import android.content.Intent
import android.media.tv.TvContract
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import standin.Horizon
import standin.StandInServer
import java.io.File

/**
 * The start (./run): the app from its launcher activity on a 1080p TV, then the keys in
 * target/tv-keys.txt (key names such as DPAD_DOWN or DPAD_CENTER, or text:<text> to type; the TV's
 * steps boot, install, time:<seconds>, home, choose:<n>, search:<text> and globalsearch:<text>,
 * offline / online (the TV's network going down and up); and activate:<e-mail>:<password>, the
 * user's other device activating the code on the screen), each screen recorded under target/run, and what the
 * analytics stand-ins received in target/run/analytics.txt.
 * Not one of the tests: surefire runs it only when asked by name.
 */
@RunWith(TvRunner::class)
@Config(qualifiers = "pt-rBR-w960dp-h540dp-land-television-xhdpi")
class TvHost {

    @Test
    fun run() {
        val out = File("target/run").apply { deleteRecursively() }
        val tv = Tv().launch()
        var screen = 0
        var name = ""
        fun record(step: String) {
            name = "%02d-%s-%s".format(++screen, step, tv.activity?.javaClass?.simpleName)
            tv.record(out, name)
        }
        var shown: Any? = null
        repeat(15) {
            tv.wait(1000)
            if (tv.activity !== shown) {
                shown = tv.activity
                record("start")
            }
        }
        tv.record(out, name)
        File("target/tv-keys.txt").takeIf { it.exists() }?.readLines().orEmpty().filter { it.isNotBlank() }.forEach { key ->
            when {
                key.startsWith("text:") -> tv.type(key.removePrefix("text:"))
                key.startsWith("boot") -> tv.broadcast(Intent.ACTION_BOOT_COMPLETED)
                key.startsWith("install") -> tv.broadcast(TvContract.ACTION_INITIALIZE_PROGRAMS)
                // Simulated time runs ahead of the real time background work (a job's network) takes.
                key.startsWith("time:") -> tv.wait(key.removePrefix("time:").toLong() * 1000, 1000).also { Thread.sleep(2000) }
                key.startsWith("home") -> File(out, "%02d-home.txt".format(++screen))
                    .writeText(tv.home().mapIndexed { i, item -> "${i + 1}. ${item.first}\n" }.joinToString(""))
                key.startsWith("choose:") -> tv.choose(tv.home()[key.removePrefix("choose:").toInt() - 1].second).wait(3000)
                key.startsWith("search:") -> tv.search(key.removePrefix("search:"))
                key.startsWith("globalsearch:") -> tv.globalSearch(key.removePrefix("globalsearch:"))
                key.startsWith("activate:") -> println("activation page: " + key.split(':').let { tv.activate(it[1], it[2]) })
                key.startsWith("offline") || key.startsWith("online") -> tv.network(key == "online")
                else -> tv.press(key)
            }
            tv.wait(2000)
            record(key.replace(':', '_'))
        }
        tv.wait(12_000)
        File(out, "analytics.txt").writeText(listOf(
            "GA hits" to ShadowLog.getLogsForTag("GAv4").map { it.msg }.filter { it.startsWith("would send hit: ") },
            "Firebase events" to FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).loggedEvents.map { "${it.first} ${it.second}" },
            "Horizon events and activity pings" to Horizon.RECEIVED
        ).joinToString("") { (what, lines) -> "$what:\n" + lines.joinToString("") { "  $it\n" } })
        File(out, "stand-in.log").writeText(StandInServer.LOG.joinToString("\n", postfix = "\n"))
        println("screens in ${out.absolutePath}:")
        out.listFiles()?.sorted()?.forEach { println("  ${it.name}") }
    }
}
