/*
 * Tests RetryableRequestHelper with a scripted retrofit Call. Each enqueue removes the next
 * outcome from a shared list, records the call instance in sent, and answers with onFailure for a
 * Throwable or onResponse otherwise. Clones share both lists, so sent shows how many attempts were
 * made and whether each used a fresh instance.
 */
package tv.com.selvoro.commons.utils

import java.io.IOException
import okhttp3.Request
import okhttp3.ResponseBody
import okio.Timeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RetryableRequestHelperTest {

    /** Answers each enqueue with the next scripted outcome; clones share the script. */
    private class ScriptedCall(private val outcomes: MutableList<Any>, val sent: MutableList<Call<String>>) : Call<String> {
        @Suppress("UNCHECKED_CAST")
        override fun enqueue(callback: Callback<String>) {
            sent += this
            when (val outcome = outcomes.removeAt(0)) {
                is Throwable -> callback.onFailure(this, outcome)
                else -> callback.onResponse(this, outcome as Response<String>)
            }
        }

        /**
         * A new instance over the same script, so distinct entries in sent show that each attempt
         * used its own call.
         */
        override fun clone(): Call<String> = ScriptedCall(outcomes, sent)
        override fun execute(): Response<String> = throw UnsupportedOperationException()
        /**
         * True once this instance has been enqueued.
         */
        override fun isExecuted() = sent.contains(this)
        override fun cancel() {}
        override fun isCanceled() = false
        override fun request(): Request = Request.Builder().url("https://api.sales.example/").build()
        override fun timeout(): Timeout = Timeout.NONE
    }

    private class Recorder : Callback<String> {
        val outcomes = mutableListOf<Any>()
        override fun onResponse(call: Call<String>, response: Response<String>) { outcomes += response }
        override fun onFailure(call: Call<String>, t: Throwable) { outcomes += t }
    }

    private fun error(code: Int): Response<String> = Response.error(code, ResponseBody.create(null, ""))

    private fun run(vararg script: Any): Pair<Recorder, List<Call<String>>> {
        val sent = mutableListOf<Call<String>>()
        val recorder = Recorder()
        // Only the first call is created here; any further attempt must come from clone().
        RetryableRequestHelper<String>().request(ScriptedCall(script.toMutableList(), sent), recorder)
        return recorder to sent
    }

    @Test
    fun `failures and 5xx answers are sent again on a fresh call until one gets through`() {
        val ok = Response.success("body")
        // A network failure, then a 503, then success: three sends on three distinct instances,
        // and only the success reaches the callback.
        val (recorder, sent) = run(IOException("reset"), error(503), ok)

        assertEquals(listOf<Any>(ok), recorder.outcomes)
        assertEquals(3, sent.toSet().size)
    }

    @Test
    fun `a 4xx answer reaches the callback at once`() {
        val notFound = error(404)
        // The 404 is delivered as is; the scripted success is never consumed.
        val (recorder, sent) = run(notFound, Response.success("unused"))

        assertEquals(listOf<Any>(notFound), recorder.outcomes)
        assertEquals(1, sent.size)
    }

    @Test
    fun `after three retries the last failure is reported once`() {
        val last = IOException("fourth")
        // The first attempt plus three retries makes four sends; the fourth outcome is reported,
        // and the fifth is never used.
        val (recorder, sent) = run(IOException("1"), error(500), IOException("3"), last, Response.success("unused"))

        assertEquals(1, recorder.outcomes.size)
        assertSame(last, recorder.outcomes[0])
        assertEquals(4, sent.size)
    }
}
