/*
 * Completes the edit-profile step: it shows loading on the view and revalidates the user through
 * UserValidationInteractor. It then hides loading and passes the view a SUCCESS or FAILED result.
 * The view is held weakly, so if it has been collected, the UI calls are skipped silently while
 * validation still runs.
 */
package tv.com.selvoro.sessioncontroller.mobile.useCases.editProfile

import android.app.Activity

import java.lang.ref.WeakReference

import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.mobile.useCases.UserValidationInteractor
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactoryProtocol

internal class EditProfileInteractor(val globoID: GloboIdAuthProtocol,
                                     product: ProductService,
                                     view: EditProfileView,
                                     apiFactory: ApiServiceFactoryProtocol) {
    private val userValidationInteractor = UserValidationInteractor(globoID, product, apiFactory)
    /**
     * The interactor never keeps the view alive, and each get() can return null at any later
     * point.
     */
    private val view = WeakReference(view)

    fun finishUpdateProfileData(context: Activity) {
        view.get()?.showLoading()

        // Hides the loading state and reports the validation outcome to the view
        fun finish(success: Boolean) {
            view.get()?.hideLoading()
            // The error argument is always null here; the outcome is carried only by the result.
            view.get()?.finishFlow(EditProfileResult.fromValue(success), null)
        }

        // A finished validation maps to SUCCESS; an expired session or a failure maps to FAILED.
        userValidationInteractor.validateUser(object : SessionControllerUserValidationCallback {
            override fun sessionControllerUserValidationDidFinish() {
                finish(true)
            }

            override fun sessionControllerUserSessionDidExpired() {
                finish(false)
            }

            override fun sessionControllerUserValidationDidFail(error: Throwable) {
                finish(false)
            }
        })
    }
}
