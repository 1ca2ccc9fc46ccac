/*
 * Logs in over Retrofit with Gson. It wraps the credentials in a nested JSON payload and posts it
 * through LoginApiService. It then maps the reply to a callback of model, error and HTTP status.
 * The base URL is picked from the environment resource once, when the client is constructed.
 */
package tv.com.selvoro.sessioncontroller.tools.requests.login

import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.domain.LoginResponseModel
import tv.com.selvoro.sessioncontroller.tools.utils.string

class LoginApiClient : LoginApi {

    /**
     * Declared before service, which reads it during initialization.
     */
    private val url = getUrl()

    private val service: LoginApiService =
        Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(LoginApiService::class.java)

    override fun login(email: String, password: String, serviceId: Int,
                       callback: (model: LoginResponseModel?, e: Throwable?, statusCode: Int?) -> Unit) {
        val payload = loginPayload(email, password, serviceId)

        service.login(payload).enqueue(object : Callback<LoginResponseModel> {
            override fun onResponse(call: Call<LoginResponseModel>, response: Response<LoginResponseModel>) {

                // Success needs both a 2xx status and a non-null body. For example, a 204 with no
                // body goes to the else branch and reports (null, error, 204).
                if ((response?.isSuccessful ?: false) && response?.body() != null) {
                    val model = response.body()

                    callback.invoke(model, null, response?.code())

                } else {
                    callback.invoke(null, Throwable("Não completou requisição ou body nulo"), response?.code())
                }
            }

            // No HTTP response exists on a transport failure, so the status code passed is null.
            override fun onFailure(call: Call<LoginResponseModel>, t: Throwable) {
                callback.invoke(null, t, null)
            }
        })
    }

    private fun loginPayload(email: String, password: String, serviceId: Int): JsonObject {
        val payload = JsonObject()
        payload.addProperty("email", email)
        payload.addProperty("password", password)
        payload.addProperty("serviceId", serviceId)

        val payloadJson = JsonObject()
        payloadJson.add("payload", payload)
        return payloadJson
    }

    companion object {

        fun getUrl(): String {
            // Here only "PROD" selects url_login. Every other value, including "QA", selects
            // url_login_qa.
            return when (string(R.string.environment)) {
                "PROD" -> { string(R.string.url_login) }
                else -> { string(R.string.url_login_qa) }
            }
        }
    }
}
