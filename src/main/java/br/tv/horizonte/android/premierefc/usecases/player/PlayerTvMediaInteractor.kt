/*
 * Launches playback of a media item on the TV app, or sends the user to the login or profile
 * dialog instead. displayPlayer is the entry point. When the video is not open and a session token
 * exists, it first waits for the subscriber SDK's checkVote callback before routing. Routing then
 * picks one of three outcomes: start the player, open the profile dialog, or open the login
 * dialog. The player intent bundles the session token, the provider name, the device id, analytics
 * and ad identifiers, and the media itself for the watch-next plugin.
 */
package br.tv.horizonte.android.premierefc.usecases.player

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import br.com.quasara.android.subscriber_club_lib.api.SubscriberClubSDK
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.analytics.GoogleAnalyticsHelper
import br.tv.horizonte.android.premierefc.commons.analytics.LoginSource
import br.tv.horizonte.android.premierefc.commons.utils.DeviceData
import br.tv.horizonte.android.premierefc.leanback.watchNext.WatchNextPlugin
import br.tv.horizonte.android.premierefc.usecases.account.AccountDialogActivity

import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.androidtv.PlayerActivity
import com.selvoro.video.player.base.PlayerMimeType

import io.meltaria.player.base.MeltariaOption
import io.meltaria.player.base.Options
import io.meltaria.player.plugin.Loader

import java.lang.ref.WeakReference
import java.util.HashMap

import tv.com.selvoro.sessioncontroller.tv.TvSessionController

class PlayerTvMediaInteractor(activity: FragmentActivity) {

    /**
     * displayPlayer does nothing if this activity has already been collected.
     */
    val activity = WeakReference(activity)
    /**
     * Built on first access, so only the vote-check path creates the SDK.
     */
    val subscriberSdk: SubscriberClubSDK by lazy { SubscriberClubSDK.makeInstance(activity) }

    fun displayPlayer(media: Media, isOpenVideo: Boolean) {
        val currentActivity = activity.get() ?: return
        val accessToken = TvSessionController().userData()?.accessToken

        // The vote check runs only for non-open videos with a token. Its callback arguments are
        // ignored, and the same routing runs once it fires.
        if (isOpenVideo || accessToken == null) {
            displayPlayerActivity(currentActivity, media, isOpenVideo)
        } else {
            subscriberSdk.checkVote(accessToken) { _, _ ->
                displayPlayerActivity(currentActivity, media, isOpenVideo)
            }
        }
    }

    private fun playMedia(activity: Activity, media: Media, isOpenVideo: Boolean) {
        // Request code 0 is the value PlayerTvResultInteractor.shouldProccessError looks for when
        // reading the player's result.
        activity.startActivityForResult(getPlayerIntent(activity, media, isOpenVideo), 0)
    }

    /**
     * Open videos play for anyone. Otherwise an authenticated user with product permission plays,
     * one without permission goes to the profile dialog, and an unauthenticated user goes to login
     * with the media's message. Both dialog paths finish the calling activity.
     */
    private fun displayPlayerActivity(activity: Activity, media: Media, isOpenVideo: Boolean) {
        val sessionController = TvSessionController()
        if (isOpenVideo) {
            playMedia(activity, media, isOpenVideo)
        } else if (sessionController.isAuthenticated) {
            if (sessionController.hasPermissionToProduct()) {
                playMedia(activity, media, isOpenVideo)
            } else {
                activity.startActivity(AccountDialogActivity.profileIntent(activity))
                activity.finish()
            }
        } else {
            activity.startActivity(
                AccountDialogActivity.loginIntent(
                    activity,
                    media.mediaMessage,
                    LoginSource.Video
                )
            )
            activity.finish()
        }
    }

    private fun getPlayerIntent(context: Context, media: Media, isOpenVideo: Boolean): Intent {
        val controller = TvSessionController()
        // Falls back to an empty string when there is no session or authorizer, and is passed on
        // as the pay-TV service provider.
        val userName: String = controller.userData()?.authorizer?.name ?: ""
        val horizonExtras = hashMapOf(
            "gst" to DeviceData.instance.deviceUuid
        )
        val params = HashMap<String, Any>().apply {
            this["WatchNextPlugin.MediaMetaData"] = media
            // A null resume position starts playback at 0.
            this[MeltariaOption.START_AT.value] = media.position ?: 0L
            // Empty when there is no session, for example for open videos played while signed out.
            this[PlayerOption.TOKEN.value] = controller.userData()?.accessToken ?: ""
            this[PlayerOption.GA_PRODUCT_UA.value] = context.getString(R.string.ga_trackingId)
            this[PlayerOption.GA_CLIENT_ID.value] =
                GoogleAnalyticsHelper.instance.getClientId()
            this[PlayerOption.AD_ACCOUNT.value] = context.getString(R.string.DFP_ACCOUNT_ID)
            this[PlayerOption.AD_CMS.value] = context.getString(R.string.DFP_CMS_ID)
            this[PlayerOption.AD_UNIT.value] = context.getString(R.string.ad_unit_video)
            this[PlayerOption.HORIZON_EXTRAS.value] = horizonExtras
            this[PlayerOption.PAY_TV_SERVICE_PROVIDER.value] = userName
            this[PlayerOption.VIDEO_QUALITY.value] = PlayerOption.QualityOption.MAX.value
        }
        // Registered on every call, before the intent is built. The media it relates to travels in
        // the same params under the WatchNextPlugin.MediaMetaData key.
        Loader.register(WatchNextPlugin.entry)
        // The media is identified by its message's mediaId, typed as a video id.
        val options = Options(media.mediaMessage.mediaId, PlayerMimeType.VIDEO_ID.value, params)
        return PlayerActivity.newIntent(options)
    }
}
