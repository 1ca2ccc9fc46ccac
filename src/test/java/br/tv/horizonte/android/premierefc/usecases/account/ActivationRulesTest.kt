/*
 * Drives CodeActivationDeviceController and LoginInteractor through hand-made views, callbacks and
 * a scripted GloboIdAuthProtocol. This pins down the activation link and the replacement of an
 * expired code. Links are collected in setup order and codes in the order the login callback
 * reports them, so each assertion checks both the values and their sequence.
 */
package br.tv.horizonte.android.premierefc.usecases.account

import br.tv.horizonte.android.premierefc.leanback.mediaMessage.MediaMessage
import br.tv.horizonte.android.premierefc.usecases.account.activate.CodeActivationDeviceController
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactory
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tv.SessionControllerLoginCallback
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthToken
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthTokenStatus
import tv.com.selvoro.sessioncontroller.tv.useCases.login.LoginInteractor

/** The rules the activation screen rests on: the service and link it shows, a new code once one expires. */
@RunWith(RobolectricTestRunner::class)
class ActivationRulesTest {

    @Test
    fun theLinkFollowsTheServiceOfTheMediaToPlay() {
        val links = mutableListOf<String>()
        val view = object : CodeActivationDeviceController.View {
            override fun displayActivationLink(link: String) { links += link }
            override fun displayUserCode(code: String) = Unit
            override fun displayAuthenticatedUser(user: UserDataModel) = Unit
            override fun displayError(error: Throwable) = Unit
        }
        val controller = CodeActivationDeviceController(view)
        // The three setups pass no message, a message whose third field is null, and one whose
        // third field is "6761". The expected links show that the link's number follows the third
        // field when it is set, is 6760 for any other message, and is 6589 with no message.
        controller.setup(null, null)
        controller.setup(null, MediaMessage("live", "1", null, "m1", false))
        controller.setup(null, MediaMessage("live", "1", "6761", "m1", false))
        assertEquals(listOf("6589", "6760", "6761").map { "login.accounts.example/$it#/device/activate" }, links)
    }

    @Test
    fun anExpiredCodeIsReplacedByANewOne() {
        // Kotlin's ArrayDeque.removeFirst throws when the deque is empty, so a third token request
        // would fail the test.
        val codes = ArrayDeque(listOf("AAAAAA", "BBBBBB"))
        val globoId = object : GloboIdAuthProtocol {
            override fun requestAuthToken(serviceID: String, productName: String, callback: (GloboIdAuthToken?, Exception?) -> Unit) =
                callback(GloboIdAuthToken(null, GloboIdAuthTokenStatus.PENDING, "t", codes.removeFirst()), null)
            // The first code expires while it waits; the second one keeps waiting.
            override fun login(serviceID: String, token: GloboIdAuthToken, callback: (GloboIdAuthToken?, Exception?) -> Unit) {
                // For BBBBBB, login never calls back, so the flow waits there and exactly two
                // codes are shown.
                if (token.userCode == "AAAAAA") callback(GloboIdAuthToken(null, GloboIdAuthTokenStatus.EXPIRED, "t", token.userCode), null)
            }
            override fun getUserFromGlbId(glbId: String, callback: (SessionUser?, Exception?) -> Unit) = Unit
            override fun logout() = Unit
        }
        val shown = mutableListOf<String>()
        val product = ProductService("6589", "6761", "6760")
        // shown is read right after loginFree returns, so the test relies on the whole request,
        // expiry and re-request chain running synchronously through this protocol object.
        LoginInteractor(product, globoId, ApiServiceFactory(product)).loginFree(object : SessionControllerLoginCallback {
            override fun sessionControllerDidLogin(serviceId: String) = Unit
            override fun sessionControllerDidFailToLogin(error: Throwable?) = Unit
            override fun sessionControllerDidReturnLoginValidationCode(code: String) { shown += code }
        })
        assertEquals(listOf("AAAAAA", "BBBBBB"), shown)
    }
}
