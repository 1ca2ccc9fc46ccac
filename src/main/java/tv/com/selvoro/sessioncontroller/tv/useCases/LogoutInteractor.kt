package tv.com.selvoro.sessioncontroller.tv.useCases

import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.tv.repository.UserDataRepository

/***
 * Interactor used to execute the Logout Scenario.
 */
class LogoutInteractor(val globoId: GloboIdAuthProtocol) {

    /**
     * Finishes the user session.
     * First, it will erase the [UserDataModel] from [UserDataRepository].
     * Next, calls GloboID logout flow.
     * And finally completing SessionController logout flow by notifying callback.
     */
    fun logout(callback: SessionControllerLogoutCallback) {
        // Local user data is cleared before the GloboID logout and the callback runs last, so by
        // the time listeners hear of the logout, nothing stored remains.
        UserDataRepository.instance.deleteUserData()
        globoId.logout()
        callback.sessionControllerDidFinishLogout()
    }
}
