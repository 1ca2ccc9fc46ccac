/*
 * Reads connectivity from ConnectivityManager's active network. Both checks return false when the
 * service or the active network is missing.
 */
package br.tv.horizonte.android.premierefc.commons.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {

    fun isConnected(context: Context): Boolean {
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.apply {
            activeNetworkInfo?.let {
                return it.isConnected
            }
        }

        return false
    }

    fun isConnectedOnWifi(context: Context): Boolean {
        val networkInfo =
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo
        // Needs both a connected state and the Wi-Fi type, so a connected mobile network yields
        // false.
        return networkInfo
            ?.isConnected == true && networkInfo?.type == ConnectivityManager.TYPE_WIFI
    }
}
