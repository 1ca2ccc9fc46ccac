/*
 * Checks that the in-app billing helper accepts an owned purchase only when its signature verifies
 * against the app's public key. Each query binds the helper, through Robolectric's bind-service
 * shadow, to a billing service stub that reports one in-app purchase with the given signature and
 * no subscriptions. The helper's setup runs on the main looper before the inventory is queried.
 * Keys are newly generated RSA pairs, and signatures are SHA1withRSA over the exact bytes of the
 * purchase JSON, Base64-encoded without line breaks.
 */
package com.selvoro.globovendassdk

import android.content.ComponentName
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import com.android.vending.billing.IInAppBillingService
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature

@RunWith(RobolectricTestRunner::class)
class IabHelperTest {

    /**
     * The app's key pair, generated once per test instance; the refusal test signs with a second,
     * unrelated pair.
     */
    private val appKey = keyPair()
    /**
     * Signed byte for byte, so the same string feeds both the signature and the fields parsed
     * back.
     */
    private val purchaseJson = """{"orderId":"GPA.1234","packageName":"br.tv.horizonte.android.premierefc",""" +
        """"productId":"premiere.avulso","purchaseTime":1546300800000,"purchaseState":0,"developerPayload":"tv","purchaseToken":"tok-9"}"""

    @Test
    fun ownedPurchaseIsParsedWhenItsSignatureVerifies() {
        val purchase = queryWith(publicKey(appKey), sign(appKey)).getPurchase("premiere.avulso")

        assertEquals("GPA.1234", purchase.orderId)
        assertEquals("tok-9", purchase.token)
        assertEquals("tv", purchase.developerPayload)
        assertEquals(1546300800000L, purchase.purchaseTime)
        assertEquals("br.tv.horizonte.android.premierefc", purchase.packageName)
        // The item type reflects the query type under which the stub reported the purchase.
        assertEquals("inapp", purchase.itemType)
    }

    @Test
    fun purchaseIsRefusedWithoutAValidSignature() {
        // Three cases that must be refused: a signature from another key, an empty signature, and
        // an empty public key. Each must make the query throw IabException with
        // IABHELPER_VERIFICATION_FAILED.
        for ((key, signature) in listOf(publicKey(appKey) to sign(keyPair()), publicKey(appKey) to "", "" to sign(appKey))) {
            try {
                queryWith(key, signature)
                // Reached only if the query returned a result instead of throwing.
                fail("purchase accepted without a valid signature")
            } catch (e: IabException) {
                assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, e.result.response)
            }
        }
    }

    /** Binds the helper to a store that reports one owned in-app purchase and queries the inventory. */
    private fun queryWith(publicKey: String, signature: String): Inventory {
        val store = object : IInAppBillingService.Stub() {
            override fun isBillingSupported(apiVersion: Int, packageName: String, type: String) = 0
            override fun getSkuDetails(apiVersion: Int, packageName: String, type: String, skusBundle: Bundle) = Bundle()
            override fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String) = Bundle()
            override fun consumePurchase(apiVersion: Int, packageName: String, purchaseToken: String) = 0
            override fun getPurchases(apiVersion: Int, packageName: String, type: String, continuationToken: String?) = Bundle().apply {
                // Subscription queries get empty lists, so the inventory holds exactly one
                // purchase.
                val owned = type == "inapp"
                putStringArrayList("INAPP_PURCHASE_DATA_LIST", if (owned) arrayListOf(purchaseJson) else arrayListOf())
                // Signatures line up by index with the purchase data list above.
                putStringArrayList("INAPP_DATA_SIGNATURE_LIST", if (owned) arrayListOf(signature) else arrayListOf())
            }
        }
        // A bind to this component is answered with the stub, so the helper reaches it only by
        // binding to this exact name.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(ComponentName("com.android.vending", "Billing"), store)
        val helper = IabHelper(RuntimeEnvironment.getApplication(), publicKey)
        helper.startSetup { }
        // Idling the main looper lets the setup finish before the query runs.
        shadowOf(Looper.getMainLooper()).idle()
        // false skips fetching SKU details, so only getPurchases is used.
        return helper.queryInventory(false, null)
    }

    /**
     * A fresh 2048-bit RSA pair each time it is called.
     */
    private fun keyPair(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    /**
     * The X.509-encoded public key in Base64 on one line, the form the helper is given.
     */
    private fun publicKey(keys: KeyPair) = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)

    private fun sign(keys: KeyPair): String = Signature.getInstance("SHA1withRSA").run {
        initSign(keys.private)
        update(purchaseJson.toByteArray())
        Base64.encodeToString(sign(), Base64.NO_WRAP)
    }
}
