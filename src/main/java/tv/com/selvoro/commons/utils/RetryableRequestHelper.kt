package tv.com.selvoro.commons.utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Enqueues a request and sends it again, up to MAX_RETRIES more times, while it fails without a
 * response or the server answers 5xx. A Retrofit Call runs only once, so each retry sends a
 * clone. The callback gets only the last outcome; 2xx and 4xx answers reach it at once.
 */
class RetryableRequestHelper<T> {

    private var retries = 0

    fun request(request: Call<T>, callback: Callback<T>) {
        request.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                if (response.code() >= 500 && retry(call, callback)) return
                callback.onResponse(call, response)
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                if (retry(call, callback)) return
                callback.onFailure(call, t)
            }
        })
    }

    private fun retry(call: Call<T>, callback: Callback<T>): Boolean {
        if (retries >= MAX_RETRIES) return false
        retries++
        request(call.clone(), callback)
        return true
    }

    companion object {
        private const val MAX_RETRIES = 3
    }
}
