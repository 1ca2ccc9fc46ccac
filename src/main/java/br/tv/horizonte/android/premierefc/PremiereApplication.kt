/*
 * Sets up every SDK and helper at process start, in a fixed order inside onCreate. The internal
 * helper setup runs first, so the static sharedInstance and the string and device helpers exist
 * before anything reads them. The session controller, client configuration, player and remaining
 * SDKs follow. Analytics comes last because its session-start event reads the session state, the
 * device id and the network status.
 */
package br.tv.horizonte.android.premierefc

import android.app.Application
import android.os.Build

import br.com.quasara.android.subscriber_club_lib.api.SubscriberClubSDK
import br.tv.horizonte.android.premierefc.commons.analytics.AnalyticsEvent
import br.tv.horizonte.android.premierefc.commons.analytics.GoogleAnalyticsHelper
import br.tv.horizonte.android.premierefc.commons.analytics.NetworkStatus
import br.tv.horizonte.android.premierefc.commons.utils.DeviceData
import br.tv.horizonte.android.premierefc.commons.utils.NetworkUtils
import br.tv.horizonte.android.premierefc.commons.utils.RootUtil
import com.selvoro.globovendassdk.GloboVendingSdk

import com.selvoro.horizonclient.HorizonClient
import com.selvoro.horizonclient.config.HorizonConfig
import com.selvoro.horizonclient.config.HorizonEnvironment

import io.meltaria.player.Player

import tv.com.selvoro.commons.utils.StringLoader
import tv.com.selvoro.sessioncontroller.tv.TvSessionController

class PremiereApplication : Application() {

    companion object {

        /**
         * Assigned in setupInternalHelperClasses; because it is lateinit, reading it or
         * salesIsEnabled before onCreate throws.
         */
        lateinit var sharedInstance: PremiereApplication

        /**
         * Re-read from the boolean resource on every access rather than cached.
         */
        val salesIsEnabled: Boolean
            get() {
                return sharedInstance.resources.getBoolean(R.bool.isSalesAvailable)
            }

    }

    override fun onCreate() {
        super.onCreate()

        setupInternalHelperClasses()
        TvSessionController.configureSessionController(this)
        HorizonClient.configure(HorizonConfig("tv", getString(R.string.tr_api_product_slug), HorizonEnvironment.PRODUCTION))
        Player.initialize(this)
        SubscriberClubSDK.configure(this, "SUBSCRIBER_CLUB_API_KEY")
        GloboVendingSdk.sdkInitialize(this)
        setupGoogleAnalytics()
    }

    /**
     * Connected on Wi-Fi gives WiFi, connected any other way is reported as Ethernet, and no
     * connection gives Disconnected.
     */
    fun getNetworkStatus(): NetworkStatus {
        return if (NetworkUtils.isConnected(this)) {
            if (NetworkUtils.isConnectedOnWifi(this)) {
                NetworkStatus.WiFi
            } else {
                NetworkStatus.Ethernet
            }
        } else {
            NetworkStatus.Disconnected
        }
    }

    /**
     * Setup Google Analytics StartSession
     */
    private fun setupGoogleAnalytics() {
        GoogleAnalyticsHelper.register(this)
        GoogleAnalyticsHelper.instance.sendEvent(
            AnalyticsEvent.SessionStart(
                authenticated = TvSessionController().isAuthenticated,
                deviceId = DeviceData.instance.deviceUuid,
                operationalSystem = "${Build.MANUFACTURER}-${Build.MODEL}|Android ${Build.VERSION.RELEASE}",
                network = getNetworkStatus(),
                rooted = RootUtil.isDeviceRooted)
        )
    }

    private fun setupInternalHelperClasses() {
        // Shared instace
        sharedInstance = this
        // String loader connect
        StringLoader.setup(this)
        // DeviceData setup
        DeviceData.setup(this)
    }
}
