/*
 * Walks a signed-out user from the account row into the sales screen and through its registration
 * form, checking each field's verdict as the form's action descriptions show it. An existing
 * e-mail detours through the password login, and the test then waits for the form to be reset. The
 * subscribe button ends in the store's refusal toast, and the contract is read from the screen.
 * The helpers read the form's state and the screen's texts so each step can be awaited.
 */
package br.tv.horizonte.android.premierefc

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.tv.horizonte.android.premierefc.main.MainActivity
import br.tv.horizonte.android.premierefc.usecases.account.AccountDialogActivity
import br.tv.horizonte.android.premierefc.usecases.sales.SalesActivity
import br.tv.horizonte.android.premierefc.usecases.sales.authenticateExistingUser.AuthenticateExistingUserActivity
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.RegisterUserFragment
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.model.ActionInputFieldType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Conta -> Assine shows the store's price; "Assine já" opens the sales screen, whose form
 * checks each field (an existing e-mail goes to the login with password, and the form is reset for
 * the signed-in user) and whose contract comes from the stand-in; SUBSCRIBE ends in the store's
 * refusal (the billing stand-in is unpaid).
 */
@RunWith(TvRunner::class)
@Config(qualifiers = "pt-rBR-w960dp-h540dp-land-television-xhdpi")
class SalesTest {

    /**
     * An entry starting with "text:" is typed into the focused field and any other entry is
     * pressed as a key name. Each step lets 300 ms pass through Tv.
     */
    private fun Tv.keys(vararg keys: String) = keys.forEach { if (it.startsWith("text:")) type(it.removePrefix("text:")) else press(it) }

    /**
     * This returns null while SalesActivity is not on top, which is why it serves as the readiness
     * test at the sales screen. Once there, single() and first throw if the fragment or the
     * field's action is missing.
     */
    private fun description(tv: Tv, field: ActionInputFieldType): String? =
        (tv.activity as? SalesActivity)?.supportFragmentManager?.fragments?.filterIsInstance<RegisterUserFragment>()?.single()
            ?.actions?.first { it.id == field.id }?.description?.toString()

    /**
     * This collects every TextView's text depth-first, including views that are not shown, unlike
     * Tv.texts, which skips hidden views.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun subscribeFromTheAccountRowEndsInTheStoresRefusal() {
        val tv = Tv().launch()
        // The extra five seconds let the main screen fill its rows, because the fixed key path
        // below counts rows and items.
        tv.waitFor("the main screen") { tv.activity is MainActivity }.wait(5000)
        tv.keys("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER")
        tv.waitFor("the price") { tv.activity is AccountDialogActivity && tv.activity?.findViewById<TextView>(R.id.subscribe_price)?.text.toString() == "R$ 59,90/mês" }
        tv.keys("DPAD_CENTER")
        tv.waitFor("the sales screen") { description(tv, ActionInputFieldType.EMAIL) != null }

        tv.keys("DPAD_CENTER", "text:bruno", "ENTER")
        assertEquals("E-mail inválido", description(tv, ActionInputFieldType.EMAIL))
        tv.keys("DPAD_CENTER", "text:@example.com", "ENTER")
        tv.waitFor("the login of the existing user") { tv.activity is AuthenticateExistingUserActivity }
        tv.keys("DPAD_CENTER", "text:bola2026x", "ENTER")
        tv.waitFor("the wrong password refused") { "Email ou senha inválidos" in tv.texts() }
        tv.keys("DEL", "ENTER")
        tv.waitFor("the form reset for the signed-in user") { description(tv, ActionInputFieldType.EMAIL) == "exemplo@email.com" }
        tv.keys("DPAD_CENTER", "text:bruno@example.com.br", "ENTER")
        tv.waitFor("the new e-mail") { description(tv, ActionInputFieldType.EMAIL) == "E-mail válido" }
        // Each field is reached with DOWN or by the form's own focus move and is filled with
        // CENTER, the typed text and ENTER, in the order password, name, CPF.
        tv.keys("DPAD_DOWN", "DPAD_CENTER", "text:senha1234", "ENTER", "DPAD_CENTER", "text:Carla Dias", "ENTER",
            "DPAD_CENTER", "text:52998224725", "ENTER")
        assertEquals("CPF válido", description(tv, ActionInputFieldType.CPF))

        // RIGHT moves to the subscribe action. The toast has to name the product id the purchase
        // was asked for.
        tv.keys("DPAD_RIGHT", "DPAD_CENTER")
        tv.waitFor("the store's refusal") { ShadowToast.getTextOfLatestToast()?.contains("Problem purchasing product id canal_assinatura_mensal") == true }
        tv.keys("DPAD_DOWN", "DPAD_CENTER")
        // The contract text is searched in all TextViews, shown or not. The activity must still be
        // SalesActivity afterwards.
        tv.waitFor("the contract") { texts(tv.activity!!.window.decorView).any { it.contains("A assinatura mensal dá acesso") } }
        assertTrue(tv.activity is SalesActivity)
    }
}
