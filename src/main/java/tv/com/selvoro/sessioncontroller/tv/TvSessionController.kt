/*
 * Runs TV session operations (three login variants, logout, product-permission validation and
 * user-data reload) by handing each to an interactor. Every callback is wrapped with onMain before
 * the interactor sees it. configureSessionController must run first, because it fills the
 * companion's lateinit default product and shared CrossAuthService. Constructing with the default
 * product, or touching any interactor, before that throws UninitializedPropertyAccessException.
 * The interactors are lazy, so each is built on first use with its own GloboIdCrossAuth around the
 * shared service.
 */
package tv.com.selvoro.sessioncontroller.tv

import android.app.Activity
import android.content.Context

import com.selvoro.globoid.crossauth.CrossAuthService
import com.selvoro.globoid.crossauth.Environment

import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserDataCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactory
import tv.com.selvoro.sessioncontroller.tools.utils.ResourceLoader
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdCrossAuth
import tv.com.selvoro.sessioncontroller.tv.repository.UserDataRepository
import tv.com.selvoro.sessioncontroller.tv.useCases.LogoutInteractor
import tv.com.selvoro.sessioncontroller.tv.useCases.UserValidationInteractor
import tv.com.selvoro.sessioncontroller.tv.useCases.login.LoginInteractor
import tv.com.selvoro.sessioncontroller.tv.useCases.userData.UserDataInteractor

class TvSessionController(
    override var product: ProductService = default
) : TvSessionControllerContract() {

    /**
     * Built once at construction from the product then held; assigning product later does not
     * rebuild it, while the lazy interactors read product at their first use.
     */
    private val apiFactory: ApiServiceFactory = ApiServiceFactory(product)

    /**
     * Synchronous, unlike reloadUserData, which reports through a callback.
     */
    override fun userData(): UserDataModel? {
        return userDataInteractor.currentUserData()
    }

    override fun login(callback: SessionControllerLoginCallback) {
        loginInteractor.loginFree(onMain(callback))
    }

    override fun loginWithEmailAndPassword(
        email: String,
        password: String,
        callback: SessionControllerLoginCallback
    ) {
        loginInteractor.loginFree(
            email,
            password,
            onMain(callback)
        )
    }

    override fun loginWithEmailAndPassword(activity: Activity, callback: SessionControllerLoginCallback) {
        // Unlike the overload above, no credentials are passed in; the interactor gets them
        // through the given Activity.
        loginInteractor.loginFreeRequestingUserCredentials(activity, onMain(callback))
    }

    override fun logout(callback: SessionControllerLogoutCallback) {
        // onMain here and below resolves to the inherited overload for each callback type.
        logoutInteractor.logout(onMain(callback))
    }

    override fun updatePermissionToProduct(callback: SessionControllerUserValidationCallback) {
        permissionInteractor.validateUser(onMain(callback))
    }

    override fun reloadUserData(callback: SessionControllerUserDataCallback) {
        userDataInteractor.requestUserData(onMain(callback))
    }

    /**
     * The first call to a login method builds this; from then on it keeps the crossAuthService
     * held at that moment, even if configureSessionController runs again.
     */
    private val loginInteractor: LoginInteractor by lazy {
        LoginInteractor(
            product,
            GloboIdCrossAuth(crossAuthService),
            apiFactory
        )
    }

    private val logoutInteractor: LogoutInteractor by lazy {
        LogoutInteractor(
            GloboIdCrossAuth(crossAuthService)
        )
    }

    private val permissionInteractor: UserValidationInteractor by lazy {
        UserValidationInteractor(
            product,
            GloboIdCrossAuth(crossAuthService),
            apiFactory
        )
    }

    private val userDataInteractor: UserDataInteractor by lazy {
        UserDataInteractor(
            product,
            GloboIdCrossAuth(crossAuthService),
            apiFactory
        )
    }

    companion object {
        /**
         * Both are set only by configureSessionController, and a second call replaces them.
         */
        private lateinit var default: ProductService
        private lateinit var crossAuthService: CrossAuthService

        fun configureSessionController(
            context: Context,
            defaultProductService: ProductService? = null
        ) {
            // Runs before the string lookups below.
            ResourceLoader.setup(context)

            // Without an explicit product, builds one from the free, OTT and media service-id
            // resources.
            default = defaultProductService ?: ProductService(
                context.getString(R.string.service_id_free),
                context.getString(R.string.service_id_ott),
                context.getString(R.string.service_id_media)
            )

            val service = CrossAuthService.Builder.withContext(context)
            // valueOf throws IllegalArgumentException unless the resource text exactly matches an
            // Environment constant name.
            val environment = Environment.valueOf(context.getString(R.string.environment))
            service.environment = environment
            // The environment goes on both the service and its user service.
            service.userService.environment = environment
            // Stored only after configuration, so later readers get a service that already carries
            // the environment.
            crossAuthService = service

            UserDataRepository.register(context)
        }
    }
}
