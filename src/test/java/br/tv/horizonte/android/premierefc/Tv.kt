package br.tv.horizonte.android.premierefc

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import standin.StandInServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/**
 * The TV around the app under Robolectric (run with TvRunner): it starts activities the way the
 * system does, lets time pass, hands results back, sends remote-control keys and records each
 * screen. It does the host's part only.
 */
class Tv {

    private val app = RuntimeEnvironment.getApplication()
    private val stack = mutableListOf<Triple<ActivityController<out Activity>, Int?, Intent>>()

    val activity: Activity?
        get() = stack.lastOrNull()?.first?.get()

    init {
        StandInServer.ensureStarted()
        android.app.ActivityThread.currentActivityThread().instrumentation.setInTouchMode(false)
    }

    /** Starts the launcher activity, as the TV's home screen does. */
    fun launch(): Tv {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(intent, 0).first().activityInfo
        start(intent.setClassName(info.packageName, info.name), null)
        return this
    }

    /** Lets time pass on the main thread while background work (the network) goes on for real. */
    fun wait(millis: Long): Tv {
        var left = millis
        while (left > 0) {
            val step = minOf(left, 100L)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            Thread.sleep(10)
            left -= step
            followActivities()
        }
        return this
    }

    /** Waits until the condition holds, or fails after the given real time. */
    fun waitFor(what: String, millis: Long = 20_000, condition: () -> Boolean): Tv {
        val end = System.currentTimeMillis() + millis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            wait(100)
        }
        return this
    }

    /** Sends a remote-control key (DPAD_UP, DPAD_CENTER, BACK...) to the focused window. */
    fun press(keyName: String): Tv {
        val code = KeyEvent.keyCodeFromString(if (keyName.startsWith("KEYCODE_")) keyName else "KEYCODE_$keyName")
        val root = activity?.window?.decorView?.rootView ?: return this
        val vri = root.viewRootImpl
        val t = SystemClock.uptimeMillis()
        vri.dispatchInputEvent(KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0))
        vri.dispatchInputEvent(KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0))
        return wait(300)
    }

    /** Types text into the focused field. */
    fun type(text: String): Tv {
        (activity?.window?.decorView?.findFocus() as? EditText)?.append(text)
        return wait(300)
    }

    /**
     * The user's other device: reads the activation link and the code the screen shows, and
     * activates the code on that page with e-mail and password. Returns the page's status code.
     */
    fun activate(email: String, password: String): Int {
        val code = Regex("[A-Z0-9]{6}")
        waitFor("the activation code") { texts().any { it.matches(code) } }
        val link = texts().firstNotNullOf { Regex("(\\S+)#/device/activate").find(it)?.groupValues?.get(1) }
        val shown = texts().first { it.matches(code) }
        val form = mapOf("email" to email, "password" to password, "code" to shown)
        val page = URL("https://$link").openConnection() as HttpURLConnection
        page.requestMethod = "POST"
        page.doOutput = true
        page.outputStream.use { out -> out.write(form.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }.toByteArray()) }
        // Once the code is activated, the person watches the TV until it takes the code away.
        if (page.responseCode == 200) waitFor("the TV to take the code") { shown !in texts() }
        return page.responseCode
    }

    /** The TV's network going down or up, as the connectivity service reports it to the app. */
    fun network(up: Boolean): Tv {
        val state = if (up) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        shadowOf(app.getSystemService(ConnectivityManager::class.java))
            .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, up))
        return wait(300)
    }

    /** The texts on the screen, as a person reads them. */
    fun texts(view: View? = activity?.window?.decorView): List<String> = when {
        view == null || !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** Writes the screen as a view dump, and as a PNG where native graphics run. */
    fun record(dir: File, name: String) {
        val decor = activity?.window?.decorView ?: return
        dir.mkdirs()
        val dump = StringBuilder("${activity!!.javaClass.name}\n")
        dump(decor, 0, dump)
        File(dir, "$name.txt").writeText(dump.toString())
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE" && decor.width > 0) {
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun start(intent: Intent, requestCode: Int?) {
        stack.lastOrNull()?.first?.pause()?.stop()
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(cls, intent).setup()
        stack += Triple(controller, requestCode, intent)
        val decor = controller.get().window.decorView
        decor.viewRootImpl?.windowFocusChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts what the app asked to start, and closes what it finished, handing results back. */
    private fun followActivities() {
        val top = stack.lastOrNull() ?: return
        // An activity's starts are listed for it (request code -1 when no result is asked) and,
        // once more, for the application.
        shadowOf(top.first.get()).nextStartedActivityForResult?.let {
            shadowOf(app).nextStartedActivity
            start(it.intent, it.requestCode.takeIf { code -> code >= 0 })
            return
        }
        shadowOf(app).nextStartedActivity?.let { if (it.component != null) start(it, null); return }
        if (top.first.get().isFinishing) {
            val finished = stack.removeAt(stack.size - 1)
            val shadow = shadowOf(finished.first.get())
            finished.first.pause().stop().destroy()
            stack.lastOrNull()?.let { (below, _, _) ->
                if (finished.second != null) shadowOf(below.get()).receiveResult(finished.third, shadow.resultCode, shadow.resultIntent)
                below.restart().start().resume()
                below.get().window.decorView.viewRootImpl?.windowFocusChanged(true)
            }
        }
    }

    private fun dump(view: View, depth: Int, out: StringBuilder) {
        if (!view.isShown && depth > 0) return
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
        id?.let { out.append(" #").append(it) }
        if (view is TextView && view.text.isNotEmpty()) out.append(" \"").append(view.text).append('"')
        if (view.isFocused) out.append(" [focused]")
        out.append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), depth + 1, out)
    }
}
