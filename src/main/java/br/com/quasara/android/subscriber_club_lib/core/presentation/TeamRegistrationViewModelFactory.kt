/*
 * Supplies the single Retrofit service for the vote endpoints and builds the vote view model
 * around it. The service is created lazily, once per process, on an OkHttp client that adds the
 * X_PESQUISA_TIMES header valued ANDROID to every request; Gson converts bodies and the coroutine
 * adapter makes calls return deferred results that callers await.
 */
package br.com.quasara.android.subscriber_club_lib.core.presentation

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.quasara.android.subscriber_club_lib.R
import br.com.quasara.android.subscriber_club_lib.core.data.remote.TeamRegistrationService
import br.com.quasara.android.subscriber_club_lib.core.utils.Constants
import br.com.quasara.android.subscriber_club_lib.core.utils.string
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object TeamRegistrationViewModelFactory : ViewModelProvider.Factory {

    /**
     * Built on first use, so ResourceLoader must be configured (SubscriberClubSDK.configure) by
     * then for the base URL to resolve.
     */
    val service: TeamRegistrationService by lazy {
        // The interceptor rebuilds each request with the header set, replacing any earlier value
        // of that name.
        val httpClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder()
                    .header(Constants.X_PESQUISA_TIMES, Constants.ANDROID)
                    .build())
            }
            .build()

        Retrofit.Builder()
            .baseUrl(string(R.string.subscriber_club_api_url))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .client(httpClient)
            .build()
            .create(TeamRegistrationService::class.java)
    }

    /**
     * The unchecked cast holds only when modelClass is TeamRegistrationViewModel, which is what
     * make requests.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        TeamRegistrationViewModel(service) as T

    /**
     * One view model per activity, kept across configuration changes.
     */
    fun make(activity: FragmentActivity): TeamRegistrationViewModel =
        ViewModelProvider(activity, this).get(TeamRegistrationViewModel::class.java)
}
