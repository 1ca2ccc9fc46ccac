/*
 * Fetches a user profile by glbId and logs a session out, reporting results through callbacks.
 * getUser checks a glbId-keyed cache of raw JSON before calling the network, caches 200 bodies,
 * and has parseUser map them to a GloboUser or an error. logoutUser evicts the cache entry before
 * sending a DELETE, so the next getUser goes to the network.
 */
package com.selvoro.globoid.crossauth

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

class UserService(
    var environment: Environment = Environment.PROD
) {

    private val fiveMinutesInMilliseconds = 300_000L
    /**
     * Redirects are not followed, so a 3xx reply lands in getUser's else branch as
     * UnexpectedResponseException; with no cookies kept, the glbId header is the only identity
     * sent.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5000, TimeUnit.MILLISECONDS)
        .readTimeout(5000, TimeUnit.MILLISECONDS)
        .retryOnConnectionFailure(true)
        .cookieJar(CookieJar.NO_COOKIES)
        .followRedirects(false)
        .build()

    /**
     * Constructed with 300,000 ms and holds raw response bodies, not parsed users.
     */
    private val cache = Cache(fiveMinutesInMilliseconds)

    fun getUser(
        glbId: String,
        callback: (user: GloboUser?, error: Exception?) -> Unit = { _: GloboUser?, _: Exception? -> }
    ) {
        // A hit is parsed and reported on the caller's thread; on a miss the callback runs later
        // on OkHttp's background thread.
        val response: String? = cache.get(glbId)
        if (response != null) {
            parseUser(response, callback)
            return
        }

        // environment is read on every call, so changing it affects only later requests.
        val request: Request = Request.Builder()
            .url(environment.userDataRequest)
            .addHeader("glbId", glbId)
            .build()

        client.newCall(request)
            .enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    val responseCode: Int = response.code()
                    val responseBody = response.body()

                    when (responseCode) {
                        200 -> {
                            try {
                                // string() reads and closes the body, which is cached before
                                // parsing, so a body that fails validation is also served from the
                                // cache.
                                val body = responseBody?.string() ?: return
                                cache.set(glbId, body)
                                parseUser(body, callback)
                            } catch (e: Exception) {
                                callback(null, e)
                            }
                        }
                        404 -> {
                            // Bodies that are never read are closed so the connection is released.
                            responseBody?.close()
                            callback(null, UserNotFoundException())
                        }
                        else -> {
                            responseBody?.close()
                            callback(null, UnexpectedResponseException())
                        }
                    }
                }

                // Connection failures and timeouts past the 5000 ms limits pass their IOException
                // through.
                override fun onFailure(call: Call, e: IOException) {
                    callback(null, e)
                }
            })
    }

    fun logoutUser(
        glbId: String,
        callback: (success: Boolean) -> Unit = { _: Boolean -> }
    ) {
        // Evicted before the request, so the cache is cleared even if the server call fails.
        cache.delete(glbId)

        val request: Request = Request.Builder()
            .url(environment.logoutUser)
            .addHeader("glbId", glbId)
            .delete()
            .build()

        client.newCall(request)
            .enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    val responseCode: Int = response.code()
                    response.body()?.close()
                    when (responseCode) {
                        // Only these codes mean success; a 204 or 404, for example, reports false.
                        200, 201 -> {
                            callback(true)
                        }
                        else -> {
                            callback(false)
                        }
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                    callback(false)
                }
            })
    }

    private fun parseUser(
        jsonData: String,
        callback: (user: GloboUser?, error: Exception?) -> Unit
    ) {
        try {
            val json = JSONObject(jsonData)

            if (!isValidUser(json)) {
                callback(null, UserNotFoundException())
                return
            }

            // getString throws JSONException for a missing key; the catch below reports it as the
            // error.
            val name: String = json.getString("name")
            val email: String = json.getString("email")
            val glbId: String = json.getString("glbId")
            // A missing key or a JSON null both give Kotlin null for these optional fields.
            val birthday: String? = if (!json.has("birthdate") || json.isNull("birthdate")) null else json.getString("birthdate")
            val gender: String? = if (!json.has("gender") || json.isNull("gender")) null else json.getString("gender")
            val photoUrl: String? = if (!json.has("photoURL") || json.isNull("photoURL")) null else json.getString("photoURL")

            callback(
                GloboUser(
                    name = name,
                    email = email,
                    glbID = glbId,
                    birthday = birthday,
                    gender = gender,
                    photoURL = photoUrl
                ),
                null
            )
        } catch (e: Exception) {
            callback(null, e)
        }
    }

    private fun isValidUser(jsonObject: JSONObject): Boolean {
        // An empty object such as {} is reported as UserNotFoundException, not a parse error.
        if (jsonObject.length() == 0) {
            return false
        }

        val name: String? = jsonObject.getString("name")
        val email: String? = jsonObject.getString("email")
        val glbId: String? = jsonObject.getString("glbId")

        // A blank value such as "  " fails here; a missing key has already thrown from getString.
        return !name.isNullOrBlank() && !email.isNullOrBlank() && !glbId.isNullOrBlank()
    }

}
