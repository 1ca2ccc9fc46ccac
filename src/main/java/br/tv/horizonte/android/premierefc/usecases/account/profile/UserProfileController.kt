/*
 * Shows the signed-in user's profile and the actions they may take, first from the session's
 * current state and again after the permissions are refreshed. loadDataToDisplay renders at once,
 * then refreshes permissions for all product services, and only after that asks the session
 * controller to refresh this product's permission. The validation callback sends an expired
 * session to login and a failure to a connection or generic error, and on success renders again.
 * Every call to the view goes through the weak reference, so results that arrive after the view is
 * collected are dropped.
 */
package br.tv.horizonte.android.premierefc.usecases.account.profile

import android.app.Activity
import br.tv.horizonte.android.premierefc.PremiereApplication
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.model.view.ActionViewModel
import br.tv.horizonte.android.premierefc.commons.sessionController.UserPermissionController
import br.tv.horizonte.android.premierefc.commons.utils.NetworkUtils
import java.lang.ref.WeakReference
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.tv.TvSessionController

class UserProfileController(view: View) {

    private val sessionController = TvSessionController()
    /**
     * Held weakly so that the pending validation callback does not keep the view alive.
     */
    private val view: WeakReference<View?> = WeakReference(view)

    fun loadDataToDisplay(context: Activity) {
        // Renders the cached session state at once, so the screen is filled before validation
        // answers.
        updateUserDataView()
        UserPermissionController.updatePermissionToAllProductServices {
            // Starts only inside the completion lambda, so the product check runs after the
            // refresh of all product services.
            sessionController.updatePermissionToProduct(userValidationCallback(context))
        }
    }

    private fun userValidationCallback(context: Activity) = object : SessionControllerUserValidationCallback {
        override fun sessionControllerUserSessionDidExpired() {
            view.get()?.displayLogin()
        }

        override fun sessionControllerUserValidationDidFail(error: Throwable) {
            // A failure while offline shows the connection error, and the thrown message is
            // ignored; when online, the error's message is used, or a fixed text if it is null.
            if (!NetworkUtils.isConnected(context)) {
                view.get()?.displayConnectionError()
            } else {
                view.get()?.displayError(error.message ?: "Ocorreu um erro ao tentar atualizar os dados do usuário.")
            }
        }

        override fun sessionControllerUserValidationDidFinish() {
            updateUserDataView()
        }
    }

    private fun updateUserDataView() {
        view.get()?.displayActions(getActionsToDisplay())
        // The checks run in this order, so a user who is OTT and also has permission is shown as
        // OTT. Each `!!` throws if userData() is null in that state.
        if (sessionController.isOTTUser) {
            view.get()?.displayOTTUser(sessionController.userData()!!)
        } else if (sessionController.hasPermissionToProduct()) {
            view.get()?.displayAuthorizerUser(sessionController.userData()!!)
        } else if (sessionController.isAuthenticated) {
            view.get()?.displayFreeUser(sessionController.userData()!!)
        } else {
            view.get()?.displayError("Usuário não está logado.")
        }
    }

    /**
     * Without product permission the list is subscribe (id 2) then back, or only back when sales
     * are disabled. With permission it is only back.
     */
    private fun getActionsToDisplay(): List<ActionViewModel> = if (!sessionController.hasPermissionToProduct()) {
        val buttonText = PremiereApplication.sharedInstance.getString(R.string.user_profile_subscribe_button_title)
        listOf(
            // 2 is the subscribe action id handled by UserProfileFragment
            if (PremiereApplication.salesIsEnabled) ActionViewModel(2L, buttonText) else null,
            ActionViewModel.BACK_ACTION)
            .filterNotNull()
    } else listOf(ActionViewModel.BACK_ACTION)

    interface View {
        fun displayOTTUser(user: UserDataModel)
        fun displayAuthorizerUser(user: UserDataModel)
        fun displayFreeUser(user: UserDataModel)
        fun displayError(message: String)
        fun displayConnectionError()
        fun displayLogin()
        fun displayActions(actions: List<ActionViewModel>)
    }
}
