package br.tv.horizonte.android.premierefc

import androidx.leanback.app.BrowseSupportFragment
import br.tv.horizonte.android.premierefc.commons.screens.renderHtmlView.RenderHtmlActivity
import br.tv.horizonte.android.premierefc.commons.sessionController.UserPermissionController
import br.tv.horizonte.android.premierefc.main.MainActivity
import br.tv.horizonte.android.premierefc.usecases.alert.TvAlertActionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import standin.StandInServer
import tv.com.selvoro.sessioncontroller.tv.SessionControllerLoginCallback
import tv.com.selvoro.sessioncontroller.tv.TvSessionController

/**
 * From the main screen's account row, against the stand-in's users: activation
 * by code (the test plays the user's other device), profile, logout, terms of use; e-mail and
 * password login; the connection and leave-app alerts.
 */
@RunWith(TvRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class AccountTest {

    /** The main screen with focus on the account row's first card, then the keys given. */
    private fun accountRow(vararg keys: String): Tv {
        // launch() starts the app; every later check polls through waitFor.
        val tv = Tv().launch()
        // All six rows first: a championship row that comes later moves the focus away from the account row.
        tv.waitFor("the account row") {
            // The safe casts give null while another activity or no adapter is showing, so the
            // predicate simply stays false until the browse fragment has six rows.
            val browse = (tv.activity as? MainActivity)?.supportFragmentManager?.findFragmentById(R.id.main_browse_fragment) as? BrowseSupportFragment
            browse?.adapter?.size() == 6 && "Conta" in tv.texts()
        }
        // From the top row, five downs reach the sixth row, the account row; the extra keys are
        // then pressed from its first card.
        listOf("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT", *keys).forEach { tv.press(it) }
        return tv
    }

    private fun signIn(email: String, password: String): Tv {
        // Centre on the signed-out card opens activation. activate plays the other device and
        // returns the HTTP status of that request.
        val tv = accountRow("DPAD_CENTER")
        assertEquals(200, tv.activate(email, password))
        // "Perfil" appears only in the signed-in row; the signed-out row shows "Ativar", as the
        // logout test checks.
        tv.waitFor("the signed-in account row") { tv.activity is MainActivity && "Perfil" in tv.texts() }
        return tv
    }

    @Test
    fun activationByCodeSignsInAndRefreshesEachProduct() {
        val tv = signIn("carla@example.com", "campo2026")
        assertTrue(StandInServer.LOG.any { it.endsWith("/api/device/auth-with-token/for/6589 -> 401") })
        assertEquals("TV Exemplo", TvSessionController().userData()?.authorizer?.name)
        tv.waitFor("the permissions of each product") {
            // Polled, since permissions are refreshed per product asynchronously: 6760 and 6589
            // are granted and 6761 is not.
            listOf("6760", "6761", "6589").map { UserPermissionController.default.hasPermissionToServiceId(it) } == listOf(true, false, true)
        }
        assertTrue(ShadowLog.getLogsForTag("GAv4").any { "primeiro-login" in it.msg })
    }

    @Test
    fun profileShowsTheFreeUserAndTheSubscribeAction() {
        // Centre on the first card of the signed-in row opens the profile.
        val tv = signIn("bruno@example.com", "bola2026").press("DPAD_CENTER")
        tv.waitFor("the profile") { "Olá, Bruno Lima" in tv.texts() }
        assertTrue(tv.texts().containsAll(listOf("Sua conta ainda não tem uma assinatura ativa nesta TV.", "Assine já")))
    }

    @Test
    fun logoutClearsTheSessionAndCallsTheStandIn() {
        // Right then centre picks the card after Perfil, which asks the logout question.
        val tv = signIn("ana@example.com", "gol2026").press("DPAD_RIGHT").press("DPAD_CENTER")
        tv.waitFor("the logout question") { "Sim, quero desvincular" in tv.texts() }
        tv.press("DPAD_CENTER").waitFor("the signed-out account row") { tv.activity is MainActivity && "Ativar" in tv.texts() }
        assertFalse(TvSessionController().isAuthenticated)
        // The product permission is cleared together with the session.
        assertFalse(UserPermissionController.default.hasPermissionToServiceId("6760"))
        assertTrue(StandInServer.LOG.any { it == "DELETE https://login.example/api/logout -> 200" })
    }

    @Test
    fun termsOfUseShowTheStandInText() {
        // Signed out, three rights from the first card and centre open the terms of use.
        val tv = accountRow("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER")
        tv.waitFor("the terms") { tv.activity is RenderHtmlActivity && tv.texts().any { "Estes termos regem o uso" in it } }
    }

    @Test
    fun emailLoginWithAWrongThenTheRightPassword() {
        val tv = Tv().launch()
        tv.waitFor("the main screen") { tv.activity is MainActivity }
        var signedIn: String? = null
        // The e-mail login is started directly; only the success callback stores anything, the
        // product id it signed in to.
        TvSessionController().loginWithEmailAndPassword(tv.activity!!, object : SessionControllerLoginCallback {
            override fun sessionControllerDidLogin(serviceId: String) { signedIn = serviceId }
            override fun sessionControllerDidFailToLogin(error: Throwable?) = Unit
            override fun sessionControllerDidReturnLoginValidationCode(code: String) = Unit
        })
        tv.waitFor("the e-mail step") { "Digite seu e-mail" in tv.texts() }
        tv.type("bruno@example.com").press("ENTER").waitFor("the password step") { "Digite sua senha" in tv.texts() }
        // "bola2025" is wrong for this user, so the password step shows the error text.
        tv.type("bola2025").press("ENTER").waitFor("the error text") { "E-mail ou senha incorretos." in tv.texts() }
        // DEL removes the last character and "6" makes "bola2026", the right password, and the
        // login reports product 6589.
        tv.press("DEL").type("6").press("ENTER").waitFor("the sign-in") { signedIn == "6589" && tv.activity is MainActivity }
        assertEquals("Bruno Lima", TvSessionController().userData()?.profile?.username)
    }

    @Test
    fun connectionAlertWaitsForTheNetworkAndLeaveAppClosesTheMainScreen() {
        val tv = Tv().launch()
        tv.waitFor("the main screen") { tv.activity is MainActivity }
        val main = tv.activity!!
        // BACK on the main screen asks whether to leave; declining returns to it.
        tv.press("BACK").waitFor("the leave-app question") { "Não, quero continuar" in tv.texts() }
        // Back on the main screen while the network is down.
        tv.network(false).press("DPAD_DOWN").press("DPAD_CENTER").waitFor("the connection alert") { "Tentar Novamente" in tv.texts() }
        // Centre on "Tentar Novamente" while offline keeps the alert activity open.
        tv.press("DPAD_CENTER")
        assertTrue(tv.activity is TvAlertActionActivity)
        // Once the network is back, retrying returns to the same MainActivity instance, which is
        // checked by identity.
        tv.network(true).press("DPAD_CENTER").waitFor("the main screen again") { tv.activity === main }
        tv.press("BACK").waitFor("the leave-app question") { "Sim, fechar" in tv.texts() }
        // Confirming "Sim, fechar" leaves no activity and finishes the main screen.
        tv.press("DPAD_CENTER").waitFor("the app closed") { tv.activity == null }
        assertTrue(main.isFinishing)
    }
}
