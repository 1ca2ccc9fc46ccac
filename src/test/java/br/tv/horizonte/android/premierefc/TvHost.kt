package br.tv.horizonte.android.premierefc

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
 * target/tv-keys.txt (key names such as DPAD_DOWN or DPAD_CENTER, or text:<text> to type), each screen
 * recorded under target/run, and what the analytics stand-ins received in target/run/analytics.txt.
 * Not one of the tests: surefire runs it only when asked by name.
 */
@RunWith(TvRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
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
            if (key.startsWith("text:")) tv.type(key.removePrefix("text:")) else tv.press(key)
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
