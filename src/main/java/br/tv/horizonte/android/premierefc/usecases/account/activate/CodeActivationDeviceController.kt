/*
 * Runs TV device activation through a session controller. setup picks a service id (from the
 * media, otherwise the free one), rebuilds the TvSessionController with it and sends the matching
 * activation link to the view. getUserSession then either shows a user who already has product
 * permission or starts a login that calls back into this class. Each callback clears
 * isRequestingToken and shows a code, an error or the authenticated user. On success it also
 * updates permissions, records a first login and sends an analytics event. setup must run before
 * getUserSession, because until then sessionController is a default TvSessionController.
 */
package br.tv.horizonte.android.premierefc.usecases.account.activate

import android.app.Activity
import android.content.Context

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.PremiereApplication
import br.tv.horizonte.android.premierefc.commons.analytics.AnalyticsEvent
import br.tv.horizonte.android.premierefc.commons.analytics.GoogleAnalyticsHelper
import br.tv.horizonte.android.premierefc.commons.analytics.LoginRepositoryImpl
import br.tv.horizonte.android.premierefc.commons.analytics.LoginSource
import br.tv.horizonte.android.premierefc.commons.sessionController.UserPermissionController
import br.tv.horizonte.android.premierefc.leanback.mediaMessage.MediaMessage

import java.lang.ref.WeakReference

import org.joda.time.LocalDate

import tv.com.selvoro.commons.utils.string
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.tv.SessionControllerLoginCallback
import tv.com.selvoro.sessioncontroller.tv.TvSessionController

class CodeActivationDeviceController(view: CodeActivationDeviceController.View) : SessionControllerLoginCallback {

    /**
     * Held weakly so the controller does not keep the screen alive; every view call uses get()?.
     * and is skipped once the view is gone.
     */
    private val view: WeakReference<View> = WeakReference(view)
    /**
     * Set when a login starts and cleared by the callbacks; the fragment ignores action clicks
     * while it is true.
     */
    var isRequestingToken: Boolean = false
        private set

    var loginSource: LoginSource? = null
    /**
     * Null means undecided; it is set for each successful login and reset to null by
     * sendProfileEvent, so an event is sent only for a login that has just happened.
     */
    private var isFirstLogin: Boolean? = null

    private val loginRepository by lazy {
        LoginRepositoryImpl(PremiereApplication.sharedInstance)
    }

    fun setup(loginSource: LoginSource?, mediaToPlay: MediaMessage?) {
        this.loginSource = loginSource
        if (mediaToPlay != null) {
            // Media without its own serviceId falls back to the media service id.
            setupServiceId(mediaToPlay.serviceId ?: string(R.string.service_id_media))
        } else {
            setupServiceId(string(R.string.service_id_free))
        }
    }

    /**
     * With no permission, login starts only when the context is an Activity; a null or
     * non-Activity context does nothing.
     */
    fun getUserSession(context: Context?) {
        if (sessionController.hasPermissionToProduct()) {
            sessionController.userData()?.let { view.get()?.displayAuthenticatedUser(it) }
        } else if (context is Activity) {
            isRequestingToken = true
            sessionController.login(this)
        }
    }

    override fun sessionControllerDidFailToLogin(error: Throwable?) {
        isRequestingToken = false
        // A null error is replaced with a generic Throwable, so the view always gets a non-null
        // error.
        view.get()?.displayError(error ?: Throwable("Falha ao tentar realizar a ativação da TV"))
    }

    override fun sessionControllerDidLogin(serviceId: String) {
        // Every step below, including clearing isRequestingToken, runs only when userData is
        // non-null.
        sessionController.userData()?.let {
            UserPermissionController.updatePermissionToAllProductServices(listOf(serviceId))
            isRequestingToken = false
            // Checked before registerFirstLogin, so only the first login on this install counts as
            // first; later logins see it already registered.
            isFirstLogin = !loginRepository.hasUserLoggedIn()
            if (isFirstLogin == true) {
                loginRepository.registerFirstLogin()
            }
            sendProfileEvent(it)
            view.get()?.displayAuthenticatedUser(it)
        }
    }

    override fun sessionControllerDidReturnLoginValidationCode(code: String) {
        isRequestingToken = false
        view.get()?.displayUserCode(code)
    }

    /**
     * Initialised at construction even though it is declared after the callbacks; setupServiceId
     * replaces it.
     */
    private var sessionController = TvSessionController()

    private fun setupServiceId(serviceId: String) {
        val productService = ProductService(serviceId, string(R.string.service_id_ott), string(R.string.service_id_media))
        sessionController = TvSessionController(productService)

        // Compared against resource strings: the media id maps to activation_url_6760 and the free
        // id to activation_url_free. Any other id is placed into a fixed link pattern.
        val link = when (serviceId) {
            string(R.string.service_id_free) -> string(R.string.activation_url_free)
            string(R.string.service_id_media) -> string(R.string.activation_url_6760)
            else -> "login.accounts.example/" + serviceId + "#/device/activate"
        }

        view.get()?.displayActivationLink(link)
    }

    private fun sendProfileEvent(profileData: UserDataModel) {
        // Both values must be known; a missing authorizer gives empty strings for its ueid and
        // name.
        if(loginSource != null && isFirstLogin != null) {
            val loginCustomDimensions = AnalyticsEvent.BaseLogin.LoginCustomDimensions(
                    profileData.authorizer?.ueid ?: "",
                    profileData.profile.peId,
                    profileData.authorizer?.name ?: ""
            )
            if (isFirstLogin == true) {
                GoogleAnalyticsHelper.instance.sendEvent(AnalyticsEvent.FirstLogin(loginSource!!, LocalDate.now(), loginCustomDimensions))
            } else {
                GoogleAnalyticsHelper.instance.sendEvent(AnalyticsEvent.Login(loginSource!!, loginCustomDimensions))
            }
        }
        // Reset even when no event was sent.
        this.isFirstLogin = null
    }

    interface View {
        fun displayActivationLink(link: String)
        fun displayUserCode(code: String)
        fun displayAuthenticatedUser(user: UserDataModel)
        fun displayError(error: Throwable)
    }
}
