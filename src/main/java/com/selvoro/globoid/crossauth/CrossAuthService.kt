/*
 * Runs a cross-device login over HTTP in two roles. A device without a session asks the server for
 * a user code and token, advertises them through the discovery service, then polls until the
 * server approves the token or reports it expired. A device that already has a glbid listens for
 * those adverts, fetches the request details with startActivation, then approves it with activate.
 * The glbid stored on a successful poll is what getUser and logoutUser later read. All requests
 * share one OkHttp client, and the environment property is pushed into userService, so both
 * resolve URLs against the same environment.
 */
package com.selvoro.globoid.crossauth

import android.content.Context
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import okhttp3.Call
import okhttp3.Callback
import okhttp3.CookieJar
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * The internal constructor lets tests inject fakes for device info, delayed execution, discovery
 * and glbid storage, while apps go through withContext.
 */
class CrossAuthService internal constructor(
        private val provider: DeviceInfoProvider,
        internal val timeHandler: TimeHandler,
        internal val autoDiscover: AuthTokenAutoDiscover,
        internal val glbidStorage: GlbidStorage) {
    companion object Builder {
        /**
         * Only the application context is passed to the provider and discovery, so they never hold
         * an Activity. The glbid preferences file is named after this class's simple name and
         * opened in private mode.
         */
        fun withContext(context: Context): CrossAuthService {
            val applicationContext = context.applicationContext
            val deviceInfoProvider = AndroidDeviceInfoProvider(applicationContext)
            val glbidStorage = SharedPreferencesGlbidStorage(context.getSharedPreferences(CrossAuthService::class.java.simpleName, Context.MODE_PRIVATE))
            val timeHandler = AndroidTimeHanlder()
            val autoDiscover = AuthTokenMDNSDiscover(applicationContext, deviceInfoProvider)
            return CrossAuthService(deviceInfoProvider, timeHandler, autoDiscover, glbidStorage)
        }
    }

    /**
     * Delay between tryLogin polls while the server still answers 401.
     */
    private val attemptIntervalInMS: Long = 100
    private val glbidKey = "glbid"

    private val contentType = MediaType.parse("application/json; charset=utf-8")

    /**
     * One client serves every request, so stop() can cancel all in-flight calls through its
     * dispatcher. It has 5-second connect and read timeouts, no cookie storage, and redirects are
     * not followed.
     */
    private val client = OkHttpClient.Builder()
            .connectTimeout(5000.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(5000.toLong(), TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(true)
            .cookieJar(CookieJar.NO_COOKIES)
            .followRedirects(false)
            .build()

    /**
     * The observer fires only on later assignments. userService is built with the initial PROD
     * value and then kept in step on each change.
     */
    var environment: Environment by Delegates.observable(Environment.PROD) { _, _, new ->
        userService.environment = new
    }

    var userService: UserService = UserService(environment)

    /**
     * Returns null at once when no glbid is stored. A UserNotFoundException or a null user clears
     * the stored glbid, so later calls skip the lookup. Any other exception is only printed while
     * the returned user is still passed on.
     */
    fun getUser(callback: (GloboUser?) -> Unit) {
        val glbid = glbidStorage.get(glbidKey)
        if (glbid != null) {
            userService.getUser(glbid) { globoUser, exception ->
                if (exception is UserNotFoundException || globoUser == null) {
                    glbidStorage.remove(glbidKey)
                    callback(null)
                } else {
                    exception?.printStackTrace()

                    callback(globoUser)
                }
            }
        } else {
            callback(null)
        }
    }

    /**
     * Nothing happens without a stored glbid. The stored value is removed right after
     * userService.logoutUser returns.
     */
    fun logoutUser() {
        val glbid = glbidStorage.get(glbidKey)
        if (glbid != null) {
            userService.logoutUser(glbid)
            glbidStorage.remove(glbidKey)
        }
    }

    /**
     * The status code is never checked: any response whose body parses and holds user_code and
     * token strings counts as success. A missing key makes getString throw JSONException, which
     * the catch turns into UnexpectedResponseException.
     */
    fun requestAuthToken(serviceID: String, productName: String, callback: (CrossAuthToken?, Exception?) -> Unit = { _, _ -> }) {
        val payload = JSONObject()
        payload.put("product_name", productName)
        payload.put("device_name", provider.deviceName)

        val request = Request.Builder()
                .url(environment.requestLogin(serviceID))
                .post(RequestBody.create(contentType, payload.toString()))
                .build()

        client.newCall(request).enqueue(
                object : Callback {
                    override fun onFailure(call: Call?, e: IOException?) {
                        callback(null, UnexpectedResponseException(e))
                    }

                    override fun onResponse(call: Call?, response: Response?) {
                        try {
                            if (response != null && response.body() != null) {
                                // string() reads the whole body and closes it.
                                val payload = JSONObject(response.body()!!.string())
                                val user_code = payload.getString("user_code")
                                val token = payload.getString("token")
                                callback(CrossAuthToken(user_code, token), null)
                                return
                            }
                            callback(null, UnexpectedResponseException())
                        } catch (e: Exception) {
                            e.printStackTrace()
                            callback(null, UnexpectedResponseException())
                        }
                    }

                }
        )
    }

    /**
     * Polls until the token is resolved. 200/201 yields an AUTHENTICATED token carrying the user,
     * 401 schedules another call with the same callback, 404 yields an EXPIRED token with no user,
     * and anything else is an error. Because of the retries, the callback fires once, when polling
     * ends.
     */
    fun tryLogin(serviceID: String, authToken: CrossAuthToken, callback: (CrossAuthToken?, Exception?) -> Unit) {
        val payload = JSONObject()
        payload.put("token", authToken.token)

        val request = Request.Builder()
                .url(environment.authWithToken(serviceID))
                .post(RequestBody.create(contentType, payload.toString()))
                .build()

        client.newCall(request).enqueue(
                object : Callback {
                    override fun onFailure(call: Call?, e: IOException?) {
                        callback(null, UnexpectedResponseException(e))
                    }

                    override fun onResponse(call: Call?, response: Response) {
                        // Non-success bodies are never read, so they are closed here. The success
                        // path closes its body through string().
                        if (response.code() != 200 && response.code() != 201) response.close()
                        when (response.code()) {
                            200, 201 -> {
                                try {
                                    if (response.body() != null) {
                                        val payload = JSONObject(response.body()!!.string())
                                        val glbid = payload.getString("glbid")
                                        // A present but empty or whitespace glbid is treated as a
                                        // bad response.
                                        if (glbid.isNullOrBlank()) {
                                            callback(null, UnexpectedResponseException())
                                        } else {
                                            // The glbid is stored before the user lookup, so it
                                            // stays stored even if that lookup fails.
                                            glbidStorage.set(glbidKey, glbid)
                                            userService.getUser(glbid) { globoUser, exception ->
                                                if (exception != null) {
                                                    callback(null, exception)
                                                } else {
                                                    callback(CrossAuthToken(authToken, globoUser, CrossAuthStatus.AUTHENTICATED), null)
                                                }
                                            }
                                        }
                                    } else {
                                        callback(null, UnexpectedResponseException())
                                    }
                                } catch (e: Exception) {
                                    callback(null, UnexpectedResponseException())
                                }
                            }
                            // Token not yet authorized: poll again after a short delay
                            401 -> {
                                // No attempt limit is applied. With 100 ms between tries, 50
                                // consecutive 401 answers mean about 5 seconds of polling plus
                                // request time.
                                timeHandler.postDelayed({ tryLogin(serviceID, authToken, callback) }, attemptIntervalInMS)
                            }
                            404 -> {
                                callback(CrossAuthToken(authToken, null, CrossAuthStatus.EXPIRED), null)
                            }
                            else -> callback(null, UnexpectedResponseException())
                        }
                    }
                }
        )
    }

    /**
     * The callback can fire several times. It fires first with each freshly requested token so the
     * caller can show its user_code, then with the final result. Example: if the first token
     * expires, it gets token A, then token B, then the authenticated result or an error. serviceID
     * must parse as an Int for registration, or toInt() throws NumberFormatException.
     */
    fun autoLogin(serviceID: String, productName: String, callback: (CrossAuthToken?, Exception?) -> Unit) {
        if (provider.sdkVersion < 21) {
            // Both cross-login entry points refuse to run below API level 21 and report the
            // required and actual levels.
            callback(null, MinimumVersionRequiredException(21, provider.sdkVersion))
            return
        }
        requestAuthToken(serviceID, productName) { crossAuthToken, exception ->
            callback(crossAuthToken, exception)
            if (crossAuthToken != null) {
                // The token is advertised while polling runs, so a nearby signed-in device can
                // find it.
                autoDiscover.registerService(productName, crossAuthToken, serviceID.toInt())
                tryLogin(serviceID, crossAuthToken) { newCrossAuthToken, crossAuthException ->
                    // An expired token restarts the whole flow with a fresh one
                    if (newCrossAuthToken?.status == CrossAuthStatus.EXPIRED) {
                        autoLogin(serviceID, productName, callback)
                    } else {
                        // The advert is withdrawn on every final outcome, success or error, but
                        // not on expiry, where the restarted flow registers again.
                        autoDiscover.unregisterService()
                        callback(newCrossAuthToken, crossAuthException)
                    }
                }
            }
        }
    }

    fun listenForCrossLoginRequest(callback: (CrossLoginRequest?, Exception?) -> Unit) {
        if (provider.sdkVersion < 21) {
            callback(null, MinimumVersionRequiredException(21, provider.sdkVersion))
            return
        }
        // Discovery hands back the service id as an Int. It is turned back into a string to match
        // the String IDs the HTTP methods take.
        autoDiscover.waitForService { productName, userCode, serviceId ->
            callback(CrossLoginRequest(productName, serviceId.toString(), userCode), null)
        }
    }

    /**
     * The glbID header identifies the approving user. The response describes the requesting
     * device, and its status code also decides the scope flag.
     */
    fun startActivation(glbID: String, userCode: String, serviceID: String, callback: (SessionRequestData?, Exception?) -> Unit) {
        val payload = JSONObject()
        payload.put("user_code", userCode)

        val request = Request.Builder()
                .addHeader("glbID", glbID)
                .url(environment.startActivation(serviceID))
                .post(RequestBody.create(contentType, payload.toString()))
                .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                callback(null, UnexpectedResponseException(e))
            }

            override fun onResponse(call: Call?, response: Response) {
                // 200 and 401 both continue to body parsing and differ only in hasScopeVideos. 404
                // and other codes close the unread body and return early.
                val hasScopeVideos = when (response.code()) {
                    200 -> true
                    401 -> false
                    404 -> {
                        response.close()
                        callback(null, InvalidUserCodeException())
                        return
                    }
                    else -> {
                        response.close()
                        callback(null, UnexpectedResponseException())
                        return
                    }
                }

                if (response.body() != null) {
                    val body = response.body()!!.string()
                    val sessionRequestData = try {
                        val payload = JSONObject(body)
                        val productName = payload.getString("product_name")
                        val deviceName = payload.getString("device_name")
                        val serviceId = payload.getString("service_id")
                        SessionRequestData(productName, deviceName, serviceId, hasScopeVideos)
                    } catch (e: JSONException) {
                        callback(null, e)
                        return
                    }
                    callback(sessionRequestData, null)
                    return
                }
                // Reached only when a 200 or 401 response has no body.
                callback(null, UnexpectedResponseException())
            }
        })
    }

    /**
     * The callback gets null on success and an exception otherwise. The default callback lets
     * callers ignore the outcome.
     */
    fun activate(glbID: String, userCode: String, serviceID: String, callback: (Exception?) -> Unit = { _ -> }) {
        val payload = JSONObject()
        payload.put("user_code", userCode)

        val request = Request.Builder()
                .addHeader("glbID", glbID)
                .url(environment.activate(serviceID))
                .post(RequestBody.create(contentType, payload.toString()))
                .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                callback(UnexpectedResponseException(e))
            }

            override fun onResponse(call: Call?, response: Response) {
                // The body is never read, so it is closed first. The status code stays readable
                // after closing.
                response.close()
                when (response.code()) {
                    200, 201 -> {
                        callback(null)
                    }
                    404 -> {
                        callback(InvalidUserCodeException())
                    }
                    else -> callback(UnexpectedResponseException())
                }
            }
        })
    }

    /**
     * Stops listening for and advertising discovery services, cancels every queued or running HTTP
     * call on the shared client, then resets the delayed-task handler used for polling.
     */
    fun stop() {
        autoDiscover.stopWaitingForService()
        autoDiscover.unregisterService()
        client.dispatcher().cancelAll()
        timeHandler.reset()
    }
}
