/*
 * Tests the vending SDK's backend provisioning call and its subscription purchase path under
 * Robolectric. Setup writes the SDK's key, app id and environment into the app's manifest metadata
 * and initializes the SDK. It then points the SDK's private base URL, by reflection, at an
 * in-process HTTP server that records the last path and JSON body and answers with whatever status
 * the test sets. The tests pump the main looper until their callback has run, and the SDK is
 * disposed after each test.
 */
package com.selvoro.globovendassdk

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class GloboVendingSdkTest {

    /**
     * Port 0 lets the system pick a free port; the real one is read from server.address when the
     * base URL is replaced.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Status the handler sends for the next request, set by the test before each call.
     */
    private var status = 0
    private var lastPath = ""
    private var lastBody = JSONObject()

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // The metadata must be in place before sdkInitialize, which derives the base URL from the
        // Environment entry, as the next assertion checks.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData = Bundle().apply {
            putString("com.selvoro.vending.sdk.PublicKey", "test-key")
            putString("com.selvoro.vending.sdk.AppId", "premierefc")
            putString("com.selvoro.vending.sdk.Environment", "DEV")
        }
        GloboVendingSdk.sdkInitialize(app)
        assertEquals("https://api.vending.dev.example/", GloboVendingSdk.getBaseUrl())
        // billing setup finishes on the main looper, over the unpaid store stand-in
        shadowOf(Looper.getMainLooper()).idle()

        server.createContext("/") { exchange ->
            lastPath = exchange.requestURI.path
            lastBody = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            // There is no body, so the SDK can only map the status.
            exchange.sendResponseHeaders(status, -1)
            exchange.close()
        }
        server.start()
        // This runs after initialization, which sets this static field (hence the null receiver),
        // so initialization cannot overwrite the server's URL; renaming the field breaks this
        // line.
        GloboVendingSdk::class.java.getDeclaredField("sBaseUrl").apply { isAccessible = true }
            .set(null, "http://127.0.0.1:${server.address.port}/")
    }

    @After
    fun tearDown() {
        server.stop(0)
        // The SDK's state is static, so it is disposed after every test, just as setUp initializes
        // it before every test.
        GloboVendingSdk.dispose()
    }

    @Test
    fun provisionPurchaseMapsTheBackendAnswer() {
        // Each backend status and the outcome the callback should report for it: 202 alone
        // provisions, and each other status yields the error code listed.
        val expected = mapOf(202 to "provisioned", 401 to "-1", 403 to "-6", 409 to "-5", 500 to "-7", 418 to "-4")
        for ((code, outcome) in expected) {
            status = code
            // Reset for each status, so awaitMain waits for this call's own answer; the status is
            // in the assertion message for when one does not match.
            var result: String? = null
            GloboVendingSdk.provisionPurchase(RuntimeEnvironment.getApplication(), "glb-1", "premiere.mensal", "token-1", "GPA.1", object : ProvisionCallback {
                override fun onProvisioned() { result = "provisioned" }
                override fun onFailedProvisioning(error: VendingError) { result = error.code.toString() }
            })
            awaitMain { result != null }
            assertEquals("HTTP $code", outcome, result)
        }
        // Path and body are those of the last call; every call sends the same payload, nested
        // under "pagamento".
        assertEquals("/in-app-purchase/provision", lastPath)
        val payment = lastBody.getJSONObject("pagamento")
        assertEquals("glb-1", payment.getString("glb_id"))
        assertEquals("premiere.mensal", payment.getString("produto_loja_mobile"))
        assertEquals("token-1", payment.getString("payment_token"))
        assertEquals("GPA.1", payment.getString("payment_order"))
    }

    @Test
    fun subscriptionPurchaseAgainstTheUnpaidStoreFailsAndProvisionsNothing() {
        // The activity is taken through its lifecycle so the purchase flow has a live activity to
        // start from.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val events = mutableListOf<String>()
        var error: VendingError? = null
        GloboVendingSdk.registerPayment("premiere.mensal", GloboVendingSdk.PRODUCT_TYPE_SUBSCRIPTION, "glb-1", Person().apply { email = "fan@mail.example" }, activity, object : BuyProductTransactionCallback {
            override fun onLoadPurchase() { events += "load" }
            override fun saveTransactionLocal(registrationObj: RegistrationObjRequest) { events += "save" }
            override fun deleteTransactionLocal(registrationObjRequest: RegistrationObjRequest) { events += "delete" }
            override fun transactionCancelled() { events += "cancelled" }
            override fun transactionPurchased(response: Receipt) { events += "purchased" }
            override fun transactionFailed(e: VendingError) { events += "failed"; error = e }
        })
        awaitMain { events.isNotEmpty() }

        // Only the failure callback fires; no load, save, delete or purchased step happens before
        // it.
        assertEquals(listOf("failed"), events)
        assertEquals(VendingError.UNKNOWN, error!!.code)
        assertTrue(GloboVendingSdk.getAppReceiptData().isEmpty())
        // The server never saw a request, since lastPath still holds its initial value.
        assertEquals("", lastPath)
    }

    /**
     * Idles the main looper every 10 ms until done() is true or 10 s pass. It does not fail on
     * timeout and leaves that to the caller's assertions.
     */
    private fun awaitMain(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
