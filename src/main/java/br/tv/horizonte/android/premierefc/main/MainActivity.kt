/*
 * Hosts the main TV screen and handles navigation around it. Each resume checks the launch intent
 * for a search deep link carrying a serialized media message. Non-open content with no signed-in
 * session sends a pre-login analytics event and opens the login dialog; anything else opens the
 * player. A back press away from a card starts a confirmation alert for result, and the matching
 * result closes the activity.
 */
package br.tv.horizonte.android.premierefc.main

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.analytics.AnalyticsEvent
import br.tv.horizonte.android.premierefc.commons.analytics.GoogleAnalyticsHelper
import br.tv.horizonte.android.premierefc.commons.analytics.LoginSource
import br.tv.horizonte.android.premierefc.leanback.mediaMessage.MediaMessage
import br.tv.horizonte.android.premierefc.usecases.account.AccountDialogActivity
import br.tv.horizonte.android.premierefc.usecases.alert.TvAlertActionActivity
import br.tv.horizonte.android.premierefc.usecases.matchList.view.matchCard.BindableCardView
import br.tv.horizonte.android.premierefc.usecases.player.Media
import br.tv.horizonte.android.premierefc.usecases.player.PlayerTvActivity

import tv.com.selvoro.sessioncontroller.tv.TvSessionController

class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Published through the companion so other code can reach the current instance; each
        // onCreate replaces it.
        shared = this
    }

    override fun onResume() {
        super.onResume()
        processSearchDeepLinkIfNeeded()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 40 is the leave-app alert started in onBackPressed; only its result 42 ends the
        // activity, and any other result keeps it open.
        if (requestCode == 40 && resultCode == 42) {
            finish()
        }
    }

    override fun onBackPressed() {
        // Default back handling runs only while a card has focus; anywhere else, including no
        // focus at all, the alert is shown instead.
        when (currentFocus) {
            is BindableCardView -> super.onBackPressed()
            else -> startActivityForResult(
                TvAlertActionActivity.leaveAppIntent(this),
                40
            )
        }
    }

    private fun processSearchDeepLinkIfNeeded() {
        val uri = intent?.data
        val extras = intent?.extras
        if (uri == null || extras == null) {
            return
        }
        val content = extras.get("intent_extra_data_key")?.toString() ?: return
        val message = MediaMessage.deserialize(content) ?: return
        // Clear the processed URI
        intent.data = null
        if (!message.isOpen && !TvSessionController().isAuthenticated) {
            val loginEvent = LoginSource.Account
            GoogleAnalyticsHelper.instance.sendEvent(AnalyticsEvent.PreLogin(loginEvent))
            startActivity(AccountDialogActivity.loginIntent(this, source = loginEvent))
        } else {
            val media = Media.makeDefault(message)
            PlayerTvActivity.displayPlayer(this, media, message.isOpen)
        }
    }

    companion object {
        var shared: MainActivity? = null
            private set
    }
}
