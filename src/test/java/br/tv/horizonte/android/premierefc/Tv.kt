package br.tv.horizonte.android.premierefc

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.SearchManager
import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.tv.TvContract
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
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
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.xmlpull.v1.XmlPullParser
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
    /** Each scheduled job with the time it was scheduled or last run. */
    private val jobs = mutableMapOf<Int, Pair<JobInfo, Long>>()

    val activity: Activity?
        get() = stack.lastOrNull()?.first?.get()

    init {
        StandInServer.ensureStarted()
        android.app.ActivityThread.currentActivityThread().instrumentation.setInTouchMode(false)
        ShadowAlarmManager.setAutoSchedule(true)
        Robolectric.setupContentProvider(TvProvider::class.java, TvContract.AUTHORITY)
    }

    /** Starts the launcher activity, as the TV's home screen does. */
    fun launch(): Tv {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(intent, 0).first().activityInfo
        start(intent.setClassName(info.packageName, info.name), null)
        return this
    }

    /**
     * Lets time pass on the main thread while background work (the network) goes on for real; due
     * alarms are delivered, and the services and due jobs the app asked for are run.
     */
    fun wait(millis: Long, stepMillis: Long = 100): Tv {
        var left = millis
        while (left > 0) {
            val step = minOf(left, stepMillis)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            Thread.sleep(10)
            left -= step
            followServices()
            runDueJobs()
            followActivities()
        }
        return this
    }

    /** Sends a system broadcast (boot, install) to the app's receivers. */
    fun broadcast(action: String): Tv {
        app.sendBroadcast(Intent(action).setPackage(app.packageName))
        return wait(300)
    }

    /**
     * The app's part of the TV's home screen, an item a line with what choosing it sends: the
     * recommendation cards the platform shows (those posted under an existing notification
     * channel), the app's channels with their programs, and its Watch Next programs.
     */
    fun home(): List<Pair<String, Any?>> {
        val items = mutableListOf<Pair<String, Any?>>()
        val notifications = app.getSystemService(NotificationManager::class.java)
        for (posted in notifications.activeNotifications.filter { notifications.getNotificationChannel(it.notification.channelId) != null }) {
            val card = posted.notification
            val thumbnail = card.getLargeIcon()?.bitmap?.let { "${it.width}x${it.height}" }
            items += "card ${posted.id}: ${card.extras.getCharSequence(Notification.EXTRA_TITLE)} | " +
                "${card.extras.getCharSequence(Notification.EXTRA_TEXT)} | thumbnail $thumbnail -> " +
                "${shadowOf(card.contentIntent).savedIntent.data}" to card.contentIntent
        }
        for (channel in rows(TvContract.Channels.CONTENT_URI)) {
            val link = channel[TvContract.Channels.COLUMN_APP_LINK_INTENT_URI]
            items += "channel ${channel[TvContract.Channels.COLUMN_DISPLAY_NAME]} -> $link" to link
            for (program in rows(TvContract.PreviewPrograms.CONTENT_URI).filter { it[TvContract.PreviewPrograms.COLUMN_CHANNEL_ID] == channel["_id"] }) {
                val intent = program[TvContract.PreviewPrograms.COLUMN_INTENT_URI]
                items += "  program ${program[TvContract.PreviewPrograms.COLUMN_TITLE]} | " +
                    "${program[TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION]} | " +
                    "poster ${program[TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI]} -> $intent" to intent
            }
        }
        for (program in rows(TvContract.WatchNextPrograms.CONTENT_URI)) {
            val intent = program[TvContract.WatchNextPrograms.COLUMN_INTENT_URI]
            items += "watch next ${program[TvContract.WatchNextPrograms.COLUMN_TITLE]} | at " +
                "${program[TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS]} of " +
                "${program[TvContract.WatchNextPrograms.COLUMN_DURATION_MILLIS]} ms -> $intent" to intent
        }
        return items
    }

    /** Chooses a home screen item: sends the card's content intent, or opens the program's intent URI. */
    fun choose(target: Any?): Tv {
        if (target is PendingIntent) {
            target.send()
        } else {
            val intent = Intent.parseUri(target as String, Intent.URI_INTENT_SCHEME)
            val info = app.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)!!.activityInfo
            app.startActivity(intent.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        return wait(300)
    }

    /** Ends the top screen behind the user's back, as the system does when it needs the memory, and brings it back from its saved state. */
    fun restore(): Tv {
        val (old, requestCode, intent) = stack.removeAt(stack.size - 1)
        val state = Bundle().also { old.pause().saveInstanceState(it).stop().destroy() }
        val controller = Robolectric.buildActivity(old.get().javaClass, intent).setup(state)
        stack += Triple(controller, requestCode, intent)
        controller.get().window.decorView.viewRootImpl?.windowFocusChanged(true)
        return wait(300)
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

    /** The TV's search: sends the query to the app's searchable activity that global search does not list. */
    fun search(text: String): Tv {
        val info = searchable(global = false).first
        start(Intent(Intent.ACTION_SEARCH).setClassName(info.packageName, info.name).putExtra(SearchManager.QUERY, text), null)
        return wait(300)
    }

    /** The TV's global search: asks the provider its searchable names (authority, path, selection). */
    fun suggestions(text: String): Cursor? {
        val attrs = searchable(global = true).second
        val uri = Uri.Builder().scheme("content").authority(attrs["searchSuggestAuthority"])
        attrs["searchSuggestPath"]?.let { uri.appendEncodedPath(it) }
        uri.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY)
        val selection = attrs["searchSuggestSelection"]
        if (selection == null) uri.appendPath(text)
        return app.contentResolver.query(uri.build(), null, selection, selection?.let { arrayOf(text) }, null)
    }

    /** The global search's first row chosen: its intent goes to the searchable activity. */
    fun globalSearch(text: String): Tv {
        val (info, attrs) = searchable(global = true)
        suggestions(text)?.use { row ->
            if (!row.moveToFirst()) return this
            fun column(name: String) = row.getColumnIndex(name).takeIf { it >= 0 }?.let { row.getString(it) }
            val intent = Intent(column(SearchManager.SUGGEST_COLUMN_INTENT_ACTION) ?: attrs["searchSuggestIntentAction"] ?: Intent.ACTION_SEARCH)
                .setData(column(SearchManager.SUGGEST_COLUMN_INTENT_DATA)?.let { Uri.parse(it) })
                .putExtra(SearchManager.EXTRA_DATA_KEY, column(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA))
                .setClassName(info.packageName, info.name)
            start(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null)
        }
        return wait(300)
    }

    /** The app's activity taking ACTION_SEARCH, in global search or not, and its searchable's attributes. */
    private fun searchable(global: Boolean): Pair<ActivityInfo, Map<String, String>> {
        val intent = Intent(Intent.ACTION_SEARCH).setPackage(app.packageName)
        return app.packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA).map {
            val xml = it.activityInfo.loadXmlMetaData(app.packageManager, "android.app.searchable")
            while (xml.next() != XmlPullParser.START_TAG) continue
            it.activityInfo to (0 until xml.attributeCount).associate { i -> xml.getAttributeName(i) to xml.getAttributeValue(i) }
        }.first { (it.second["includeInGlobalSearch"] == "true") == global }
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

    /** The screen recorded last, the toasts shown before it was first recorded, and those shown since. */
    private var recorded = Triple("", 0, 0)

    /**
     * Writes the screen as a view dump, with the toast shown since the screen recorded before, and
     * as a PNG where native graphics run.
     */
    fun record(dir: File, name: String) {
        val decor = activity?.window?.decorView ?: return
        dir.mkdirs()
        val dump = StringBuilder("${activity!!.javaClass.name}\n")
        dump(decor, 0, dump)
        val before = if (name == recorded.first) recorded.second else recorded.third
        recorded = Triple(name, before, ShadowToast.shownToastCount())
        if (recorded.third > before) dump.append("Toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n")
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
        val top = stack.lastOrNull()
        // An activity's starts are listed for it (request code -1 when no result is asked) and,
        // once more, for the application, the latest first; several at once (a task's stack) are
        // started in the order given.
        val started = top?.let { generateSequence { shadowOf(it.first.get()).nextStartedActivityForResult }.toList() }.orEmpty()
        if (started.isNotEmpty()) {
            started.asReversed().forEach {
                shadowOf(app).nextStartedActivity
                start(it.intent, it.requestCode.takeIf { code -> code >= 0 })
            }
            return
        }
        val startedByApp = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        if (startedByApp.isNotEmpty()) {
            startedByApp.asReversed().filter { it.component != null }.forEach { start(it, null) }
            return
        }
        if (top == null) return
        if (top.first.get().isFinishing) {
            val finished = stack.removeAt(stack.size - 1)
            val shadow = shadowOf(finished.first.get())
            finished.first.pause().stop().destroy()
            stack.lastOrNull()?.let { (below, _, _) ->
                // As the system does: the activity below is started again (restart() starts it), gets
                // the result, then resumes.
                below.restart()
                if (finished.second != null) shadowOf(below.get()).receiveResult(finished.third, shadow.resultCode, shadow.resultIntent)
                below.resume()
                below.get().window.decorView.viewRootImpl?.windowFocusChanged(true)
            }
        }
    }

    /** Runs the app's services that it started (an alarm's, say), as the system does. */
    private fun followServices() {
        val intent = shadowOf(app).nextStartedService ?: return
        val cls = Class.forName(intent.component?.className ?: return).asSubclass(Service::class.java)
        Robolectric.buildService(cls, intent).create().startCommand(0, 1)
    }

    /** Runs the scheduled jobs that are due: one-off jobs after their latency, periodic ones each interval. */
    private fun runDueJobs() {
        val scheduler = app.getSystemService(JobScheduler::class.java)
        val now = SystemClock.elapsedRealtime()
        for (job in scheduler.allPendingJobs) {
            val since = jobs[job.id]?.takeIf { it.first === job }?.second ?: now.also { jobs[job.id] = job to it }
            if (now < since + if (job.isPeriodic) job.intervalMillis else job.minLatencyMillis) continue
            if (job.isPeriodic) jobs[job.id] = job to now else scheduler.cancel(job.id)
            val service = Robolectric.buildService(Class.forName(job.service.className).asSubclass(JobService::class.java)).create().get()
            service.onStartJob(JobParameters(null, null, job.id, job.extras, null, null, 0, false, false, false, null, null, null))
        }
    }

    private fun rows(uri: Uri): List<Map<String, String?>> = app.contentResolver.query(uri, null, null, null, null)!!.use { cursor ->
        generateSequence { if (cursor.moveToNext()) cursor.columnNames.associateWith { cursor.getString(cursor.getColumnIndex(it)) } else null }.toList()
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
