/*
 * Reads the result returned by the player activity and reacts to playback errors. Only result code
 * 2 for request 0 counts as an error, whose details come from an ErrorInfo stored inside the
 * intent's ERROR bundle. Every error found is reported to analytics with a text label. Code 1000
 * then leads to logout and login, or to the profile dialog, and any other code shows a generic
 * error dialog. The return value is true only when an error was found and handled.
 */
package br.tv.horizonte.android.premierefc.usecases.player

import android.content.Intent
import android.util.Log

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.analytics.AnalyticsEvent
import br.tv.horizonte.android.premierefc.commons.analytics.CustomMetric
import br.tv.horizonte.android.premierefc.commons.analytics.GoogleAnalyticsHelper
import br.tv.horizonte.android.premierefc.commons.analytics.LoginSource
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogActivity
import br.tv.horizonte.android.premierefc.leanback.mediaMessage.MediaMessage
import br.tv.horizonte.android.premierefc.usecases.account.AccountDialogActivity

import io.meltaria.player.base.ErrorInfo
import io.meltaria.player.base.Event

import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.tv.TvSessionController

class PlayerTvResultInteractor {

    fun proccessPlayerResult(
        activity: PlayerTvActivity,
        requestCode: Int, resultCode: Int, data: Intent?,
        media: MediaMessage
    ): Boolean {
        Log.d("proccessPlayerResult", "requestCode: $requestCode, resultCode: $resultCode")
        return when {
            shouldProccessError(requestCode, resultCode) -> {
                // A null intent returns false without finishing the activity.
                data?.let { proccessPlayerError(media, it, activity) } ?: false
            }
            else -> {
                activity.finish()
                false
            }
        }
    }

    fun proccessPlayerError(
        media: MediaMessage,
        data: Intent,
        context: PlayerTvActivity
    ): Boolean {
        val error: ErrorInfo? =
            data.getBundleExtra("ERROR")?.getParcelable(Event.ERROR.value)
        error?.let {
            Log.d("proccessPlayerError", "Error (${it.code}): ${it.message}")
            sendErrorEvent(it)
            when {
                // 1000: authentication error
                it.code == 1000 -> authenticationErrorFlow(media, context)
                else -> commonErrorFlow(it, context)
            }
            // True as soon as handling starts, even while a logout is still pending.
            return true
        } ?: context.finish()
        return false
    }

    private fun commonErrorFlow(error: ErrorInfo, context: PlayerTvActivity) {
        // Only the generic player error title is passed to the dialog before the player screen
        // closes.
        val title = context.resources.getString(R.string.player_error_title)
        context.startActivity(TvDialogActivity.errorIntent(title, context))
        context.finish()
    }

    private fun authenticationErrorFlow(media: MediaMessage, context: PlayerTvActivity) {
        val controller = TvSessionController()
        when {
            // An authenticated user with product permission is logged out, and login opens only
            // from the logout callback, so the activity stays open until then. Anyone else,
            // including users who are not authenticated, is sent to the profile dialog.
            controller.isAuthenticated && controller.hasPermissionToProduct() -> {
                controller.logout(object : SessionControllerLogoutCallback {
                    override fun sessionControllerDidFinishLogout() {
                        context.startActivity(
                            AccountDialogActivity.loginIntent(
                                context, media, LoginSource.Video
                            )
                        )
                        context.finish()
                    }
                })
            }
            else -> {
                context.startActivity(AccountDialogActivity.profileIntent(context))
                context.finish()
            }
        }
    }

    /**
     * Each error produces a PlayerError event. For example, code 1003 sends the event labelled
     * "simultaneous_access" and also increments the SimultaneousDevices metric.
     */
    private fun sendErrorEvent(error: ErrorInfo) {
        GoogleAnalyticsHelper.instance.sendEvent(
            AnalyticsEvent.PlayerError(error.code, descriptionFrom(error.code))
        )
        // 1003: simultaneous access
        if (error.code == 1003)
            GoogleAnalyticsHelper.instance.sendCustomMetric(CustomMetric.SimultaneousDevices)
    }

    /**
     * Codes 1000 to 1007 map to fixed labels, and any other code, for example 2000, becomes
     * "exoplayer".
     */
    private fun descriptionFrom(code: Int): String {
        return when (code) {
            1000 -> "authentication"
            1001 -> "device_unauthorized"
            1002 -> "geoblock"
            1003 -> "simultaneous_access"
            1004 -> "video_not_found"
            1005 -> "location_unavailable"
            1006 -> "geofencing"
            1007 -> "restricted_content"
            else -> "exoplayer"
        }
    }

    // Result code 2 marks a player error for the request started with code 0
    fun shouldProccessError(requestCode: Int, resultCode: Int): Boolean {
        return requestCode == 0 && resultCode == 2
    }
}
