/*
 * Fetches the device advertising ID from the Play services AdvertisingIdClient in a coroutine and
 * hands it to one registered callback. retrieve checks that the class exists, reads the ID on the
 * IO dispatcher and then calls the callback on Main. Only a user who has not limited ad tracking
 * gets a result. On a missing class, a limited user or any exception, the retriever only logs, and
 * the callback never runs.
 */
package com.selvoro.horizonclient.identification.retriever

import android.content.Context
import android.util.Log

import com.selvoro.horizonclient.identification.TokenType
import com.selvoro.horizonclient.model.Token
import com.google.android.gms.ads.identifier.AdvertisingIdClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdvertisingIDRetriever(val context: Context): TokenRetriever {
    internal var callback: (Token) -> Unit = {}

    /**
     * Each call replaces the previous callback, so only the last registered function is notified.
     */
    override fun onReady(fn: (Token) -> Unit) {
        callback = fn
    }

    override fun retrieve() {
        GlobalScope.launch(Dispatchers.Main) {
            if (!advertisingIdClientIsPresent()) {
                return@launch
            }
            try {
                val adInfo = withContext(Dispatchers.IO) {
                    AdvertisingIdClient.getAdvertisingIdInfo(context)
                }
                // The Token carries a null publicValue.
                if (!adInfo.isLimitAdTrackingEnabled) {
                    val token = Token(TokenType.ADVERTISING.tokenName, adInfo.id, null)
                    callback(token)
                    Log.i(this::class.java.simpleName, "resolved advertising id from play service. Token: ${token.value}")
                } else {
                    Log.w(this::class.java.simpleName, "could not resolved advertising id from play service. User did not allowed.")
                }
            } catch (e: Exception) {
                Log.e(this::class.java.simpleName, "could not resolved advertising id from play service.", e)
            }
        }
    }

    /**
     * This probes the class by reflection so that apps without the Play services ads library
     * return false instead of failing.
     */
    internal fun advertisingIdClientIsPresent(): Boolean {
        try {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
            return true
        } catch (e: ClassNotFoundException){
            Log.w(this::class.java.simpleName, "class AdvertisingIdClient is not present, ignoring advertising_id.")
        } catch (e: Exception) {
            Log.w(this::class.java.simpleName, "unexpected exception when tring to resolve AdvertisingIdClient class.", e)
        }
        return false
    }
}
