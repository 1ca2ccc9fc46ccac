package br.tv.horizonte.android.premierefc

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The start (./run): the app from its launcher activity on a 1080p TV, then the keys in
 * target/tv-keys.txt (key names such as DPAD_DOWN or DPAD_CENTER, or text:<text> to type), each screen
 * recorded under target/run. Not one of the tests: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class TvHost {

    @Test
    fun run() {
        val out = File("target/run").apply { deleteRecursively() }
        val tv = Tv().launch()
        var screen = 0
        var shown: Any? = null
        fun record(step: String) {
            if (tv.activity !== shown || step != "start") {
                shown = tv.activity
                tv.record(out, "%02d-%s-%s".format(++screen, step, tv.activity?.javaClass?.simpleName))
            }
        }
        repeat(10) { tv.wait(1000); record("start") }
        File("target/tv-keys.txt").takeIf { it.exists() }?.readLines().orEmpty().filter { it.isNotBlank() }.forEach { key ->
            if (key.startsWith("text:")) tv.type(key.removePrefix("text:")) else tv.press(key)
            tv.wait(2000)
            record(key.replace(':', '_'))
        }
        println("screens in ${out.absolutePath}:")
        out.listFiles()?.sorted()?.forEach { println("  ${it.name}") }
    }
}
