package tv.com.selvoro.sessioncontroller.tools.requests.authorization

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface AuthorizationApiService {

    /**
     * A 2xx status means the user of glbID may use the service; the body is not read.
     */
    @GET("service/{service_id}/")
    fun checkAuthorization(@Path("service_id") serviceId: String, @Header("glbId") glbID: String): Call<Void>
}
