/*
 * Turns the device's current connectivity into a short label: "offline", "ethernet", "wifi", "2g",
 * "3g", "4g" or "unknown". It returns null when the connection state cannot be read.
 * getNetworkType checks isConnected first. When connected, it takes the capabilities-based path on
 * API 23 and above, or the NetworkInfo path below that. Both paths fall back to the telephony
 * network type for anything that is not wifi or ethernet.
 */
package com.selvoro.video.player.internal

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi

/**
 * Resolve the type of network the current device is connected.
 */
internal class NetworkTypeResolver(private val context: Context) {

    /**
     * Resolved once, on first use. It is null if the service is not a ConnectivityManager, and
     * isConnected then returns null.
     */
    private val connectivityManager by lazy { context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager }

    fun getNetworkType(): String? {
        // isConnected has three outcomes. If there is no manager or no active network info, it
        // yields null, which maps to null here rather than to "offline".
        return when (isConnected()) {
            true -> resolveNetworkType()
            false -> "offline"
            else -> null
        }
    }

    private fun resolveNetworkType(): String {
        return if (isMarshmallowOrLater) {
            resolveModernNetworkType()
        } else {
            @Suppress("DEPRECATION")
            resolveLegacyNetworkType()
        }
    }

    @Suppress("DEPRECATION")
    private fun resolveLegacyNetworkType(): String {
        // Any type other than wifi or ethernet, including the absence of active network info,
        // falls through to the telephony lookup.
        return (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
                ?.let { manager ->
                    when (manager.activeNetworkInfo?.type) {
                        ConnectivityManager.TYPE_WIFI -> "wifi"
                        ConnectivityManager.TYPE_ETHERNET -> "ethernet"
                        else -> resolveMobileGeneration()
                    }
                } ?: "unknown"
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun resolveModernNetworkType(): String {
        // Ethernet is tested before wifi, so a network with both transports reports "ethernet".
        // Missing capabilities give "unknown".
        return connectivityManager
                ?.getNetworkCapabilities(connectivityManager?.activeNetwork)?.let { capabilities ->
                    when {
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                        else -> resolveMobileGeneration()
                    }
                } ?: "unknown"
    }

    /**
     * Matches the telephony network type against the lists below. The literal 13 is the only value
     * mapped to "4g". Anything else becomes null and then "unknown", as does a missing
     * TelephonyManager.
     */
    private fun resolveMobileGeneration(): String {
        return (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.let {
            when {
                twoGTypes.contains(it.networkType) -> "2g"
                threeGTypes.contains(it.networkType) -> "3g"
                13 == it.networkType -> "4g"
                else -> null
            }
        } ?: "unknown"
    }

    /**
     * Although declared after the methods, these lists are initialized during construction, so
     * they are populated before any method can be called.
     */
    private val twoGTypes = listOf(
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_IDEN)

    private val threeGTypes = listOf(
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_EVDO_B)

    fun isConnected(): Boolean? {
        return connectivityManager?.let { conn -> conn.activeNetworkInfo?.isConnected }
    }

    /**
     * Recomputed on each access. It selects the modern path on API level M and above.
     */
    private val isMarshmallowOrLater get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
