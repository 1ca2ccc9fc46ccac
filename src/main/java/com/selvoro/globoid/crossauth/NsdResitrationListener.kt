/*
 * Logs each NsdManager registration and unregistration outcome with the service info under the
 * discoverer's tag. Error codes are not logged and nothing else happens, so a failed registration
 * is invisible to callers of registerService.
 */
package com.selvoro.globoid.crossauth

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log

class NsdResitrationListener : NsdManager.RegistrationListener {
    override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {
        Log.d(AuthTokenMDNSDiscover.TAG, "onUnregistrationFailed: $serviceInfo")
    }

    override fun onServiceUnregistered(serviceInfo: NsdServiceInfo?) {
        Log.d(AuthTokenMDNSDiscover.TAG, "onServiceUnregistered: $serviceInfo")
    }

    override fun onRegistrationFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {
        Log.d(AuthTokenMDNSDiscover.TAG, "onRegistrationFailed: $serviceInfo")
    }

    override fun onServiceRegistered(serviceInfo: NsdServiceInfo?) {
        Log.d(AuthTokenMDNSDiscover.TAG, "onServiceRegistered: $serviceInfo")
    }

}
