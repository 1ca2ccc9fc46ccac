/*
 * Serves as the mobile entry point for session actions. Each public method builds a fresh
 * interactor or router from a GloboID wrapper, the current product and an ApiServiceFactory, then
 * passes it the caller's callback after wrapping it with onMain. Nothing is cached between calls,
 * so reassigning product affects every later call. configureSessionController must run first,
 * because the constructor's default product reads a lateinit field that only that method sets.
 */
package tv.com.selvoro.sessioncontroller.mobile

import android.app.Activity
import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.selvoro.globoidsdk.GloboIDManager
import com.selvoro.globoidsdk.GloboIDSDK
import com.selvoro.globoidsdk.util.Environment

import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserDataCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuth
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthUserData
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthUserDataProtocol
import tv.com.selvoro.sessioncontroller.mobile.repository.UserDataRepository
import tv.com.selvoro.sessioncontroller.mobile.useCases.LoginInteractor
import tv.com.selvoro.sessioncontroller.mobile.useCases.LogoutInteractor
import tv.com.selvoro.sessioncontroller.mobile.useCases.UserValidationInteractor
import tv.com.selvoro.sessioncontroller.mobile.useCases.editProfile.EditProfileRouter
import tv.com.selvoro.sessioncontroller.mobile.useCases.userData.UserDataInteractor
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactory
import tv.com.selvoro.sessioncontroller.tools.utils.ResourceLoader

/**
 * Using the default argument before configureSessionController has run throws
 * UninitializedPropertyAccessException, because default is still unset.
 */
class MobileSessionController(internal override var product: ProductService = default) : MobileSessionControllerContract() {
    
    /**
     * Passes a null activity, so this read works without an Activity, unlike the other actions.
     */
    override fun userData(): UserDataModel? = userDataInteractor(null).currentUserData()
    
    override fun reloadUserData(activity: Activity, callback: SessionControllerUserDataCallback) = userDataInteractor(activity).requestUserData(onMain(callback))
    
    override fun login(activity: Activity, callback: SessionControllerLoginCallback) = loginInteractor(activity).loginFree(onMain(callback))
    
    override fun authorizeUserToProduct(activity: Activity, callback: SessionControllerLoginCallback) = loginInteractor(activity).loginPaid(onMain(callback))
    
    /**
     * Logout needs only the GloboID wrapper, not the product or an ApiServiceFactory.
     */
    override fun logout(activity: Activity, callback: SessionControllerLogoutCallback) = LogoutInteractor(globoID(activity)).logout(onMain(callback))
    
    override fun signup(activity: Activity, callback: SessionControllerLoginCallback) = loginInteractor(activity).signup(onMain(callback))
    
    /**
     * This is the only action here with no callback, so its outcome is not passed back through
     * this controller.
     */
    override fun activateRemoteDevice(activity: Activity) = loginInteractor(activity).activateRemoteDevice()
    
    /**
     * Builds its own UserValidationInteractor from the same three parts that loginInteractor uses.
     */
    override fun updatePermissionToProduct(activity: Activity, callback: SessionControllerUserValidationCallback) = UserValidationInteractor(globoID(activity), product, ApiServiceFactory(product)).validateUser(onMain(callback))
    
    /**
     * Passes this controller to the router along with the wrapped callback.
     */
    override fun editFamilyAccount(activity: FragmentActivity, callback: SessionControllerUserDataCallback) = profileRouter(activity).editFamily(activity, this, onMain(callback))
    
    override fun manageAccount(activity: FragmentActivity, callback: SessionControllerUserDataCallback) = profileRouter(activity).manageAccount(activity, this, onMain(callback))
    
    companion object {
        private lateinit var default: ProductService
        
        // When defaultProductService is given, it replaces the three service IDs read from string
        // resources.
        fun configureSessionController(context: Context, appID: String, senderID: String, defaultProductService: ProductService? = null) {
            ResourceLoader.setup(context)
            default = defaultProductService ?: ProductService(
                context.getString(R.string.service_id_free),
                context.getString(R.string.service_id_ott),
                context.getString(R.string.service_id_media)
            )
            UserDataRepository.register(context)
            // Environment.valueOf throws IllegalArgumentException if this resource string does not
            // exactly match a constant name. By then the default product and the repository
            // registration are already in place.
            val environment = context.getString(R.string.environment)
            GloboIDSDK.sdkInitialize(context, appID, senderID, Environment.valueOf(environment))
        }
    }
    
    private fun loginInteractor(activity: Activity): LoginInteractor =
        LoginInteractor(globoID(activity), product, ApiServiceFactory(product))
    
    /**
     * activity may be null here, as userData shows; the other builders require one.
     */
    private fun userDataInteractor(activity: Activity?): UserDataInteractor =
        UserDataInteractor(product, globoIdUserData(activity), ApiServiceFactory(product))
    
    private fun profileRouter(activity: Activity): EditProfileRouter = EditProfileRouter(globoID(activity))
    
    /**
     * Each call fetches the GloboIDManager singleton and wraps it, together with the given
     * activity, in a new GloboIdAuth.
     */
    private fun globoID(activity: Activity): GloboIdAuthProtocol {
        val globoIdSdk = GloboIDManager.getInstance()
        return GloboIdAuth(activity, globoIdSdk)
    }
    
    private fun globoIdUserData(activity: Activity?): GloboIdAuthUserDataProtocol {
        val globoIdSdk = GloboIDManager.getInstance()
        return GloboIdAuthUserData(globoIdSdk, activity)
    }
}
