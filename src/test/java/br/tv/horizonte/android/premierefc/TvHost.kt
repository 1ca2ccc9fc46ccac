package br.tv.horizonte.android.premierefc

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import standin.StandInServer
import java.io.File

/**
 * The start (./run): the app from its launcher activity on a 1080p TV, then the keys in
 * target/tv-keys.txt (key names such as DPAD_DOWN or DPAD_CENTER, or text:<text> to type; steps:
 * activate:<e-mail>:<password>, the user's other device activating the code on the screen, and
 * offline / online, the TV's network going down and up), each screen recorded under target/run.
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
            when {
                key.startsWith("text:") -> tv.type(key.removePrefix("text:"))
                key.startsWith("activate:") -> println("activation page: " + key.split(':').let { tv.activate(it[1], it[2]) })
                key.startsWith("offline") || key.startsWith("online") -> tv.network(key == "online")
                else -> tv.press(key)
            }
            tv.wait(2000)
            record(key.replace(':', '_'))
        }
        File(out, "stand-in.log").writeText(StandInServer.LOG.joinToString("\n", postfix = "\n"))
        println("screens in ${out.absolutePath}:")
        out.listFiles()?.sorted()?.forEach { println("  ${it.name}") }
    }
}
