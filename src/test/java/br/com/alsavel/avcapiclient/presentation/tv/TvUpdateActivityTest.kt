package br.com.alsavel.avcapiclient.presentation.tv

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.widget.TextView
import br.com.alsavel.avcapiclient.R
import br.com.alsavel.avcapiclient.domain.level.AVCEntity
import br.com.alsavel.avcapiclient.domain.level.AVCLevel
import br.com.alsavel.avcapiclient.domain.redirect.AVCRedirectEntity
import br.com.alsavel.avcapiclient.domain.redirect.AVCRedirectType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TvUpdateActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun clickUpdate(start: (Context) -> Unit): Pair<String, Uri?> {
        val splash = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(splash)
        val activity = Robolectric.buildActivity(TvUpdateActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        activity.requireViewById<TextView>(R.id.avc_update_button).performClick()
        val message = activity.requireViewById<TextView>(R.id.avc_update_message).text.toString()
        return message to shadowOf(activity).nextStartedActivity.data
    }

    @Test
    fun updateOpensTheRedirectOrTheStorePageOfTheApp() {
        val (message, store) = clickUpdate { TvUpdateActivity.start(it) }
        assertEquals(app.getString(R.string.avc_update_message), message)
        assertEquals(Uri.parse("market://details?id=${app.packageName}"), store)

        val redirect = AVCRedirectEntity().apply { type = AVCRedirectType.SITE; path = "https://site.example/app" }
        val entity = AVCEntity(redirect, AVCLevel.DEATH, "Versão descontinuada", true)
        assertEquals("Versão descontinuada" to Uri.parse("https://site.example/app"),
                clickUpdate { TvUpdateActivity.start(it, entity) })
    }
}
