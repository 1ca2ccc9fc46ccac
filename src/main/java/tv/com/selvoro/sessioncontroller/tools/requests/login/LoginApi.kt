/*
 * Contract for an email and password login against a numeric service ID, reporting the model, an
 * error and the HTTP status.
 */
package tv.com.selvoro.sessioncontroller.tools.requests.login

import tv.com.selvoro.sessioncontroller.domain.LoginResponseModel

interface LoginApi {

    fun login(email: String, password: String, serviceId: Int,
              callback: (model: LoginResponseModel?, e: Throwable?, statusCode: Int?) -> Unit)

}
