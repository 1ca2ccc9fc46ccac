/*
 * Runs a subscription sales screen, with a registration fragment in the main container and a
 * document fragment in an overlay container that fades in and out. The activity implements
 * SalesView: it passes subscribe and back actions to SalesInteractor, which answers through the
 * view callbacks below. A login result from AuthenticateExistingUserActivity resets the
 * registration form and reloads data, while any other result goes to the vending SDK first. Both
 * success paths set SUCCESS_ON_SUBSCRIPTION_RESULT_CODE for the caller.
 */
package br.tv.horizonte.android.premierefc.usecases.sales

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.usecases.sales.authenticateExistingUser.AuthenticateExistingUserActivity
import br.tv.horizonte.android.premierefc.usecases.sales.document.SalesDocumentFragment
import br.tv.horizonte.android.premierefc.usecases.sales.document.SalesDocumentType
import br.tv.horizonte.android.premierefc.usecases.sales.registerUser.RegisterUserFragment
import br.tv.horizonte.android.premierefc.usecases.sales.success.SuccessSubscriptionFragment

import com.selvoro.globovendassdk.GloboVendingSdk
import com.selvoro.globovendassdk.Person

import kotlinx.android.synthetic.main.activity_sales.*

import tv.com.selvoro.commons.utils.StringLoader.string

class SalesActivity : FragmentActivity(), SalesView {

    /**
     * Built at field initialisation, before onCreate, so the interactor reads the login state as
     * the activity is constructed.
     */
    private val interactor = SalesInteractor(this)

    /**
     * Stays true from showDocument until the delayed hide runs, so a back press closes the overlay
     * instead of leaving the screen.
     */
    private var isShowingDocument = false
    /**
     * A var because resetRegisterUserFragment swaps in a fresh instance.
     */
    private var registerFrag = RegisterUserFragment()
    private val documentFrag = SalesDocumentFragment()
    /**
     * Used both as the fade length and as the delay before the container goes GONE, so it is
     * hidden only once the fade-out has ended.
     */
    private val contractTransitionDuration: Long = 500L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales)
        setInitialFragment()
        // Runs after the fragments are committed, and may end the activity at once through
        // displayAlreadyHasPermissionToProduct.
        interactor.loadDataToDisplay(this)
    }

    override fun onBackPressed() {
        if(isShowingDocument) {
            hideDocument()
        } else {
            // The interactor may log out first and finish only in the logout callback.
            interactor.performFinishingOfActivity(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The login result is handled here and never offered to the SDK. Other request codes go to
        // super only when GloboVendingSdk.handleActivityResult returns false.
        if (requestCode == AuthenticateExistingUserActivity.REQUEST_CODE) {
            if (resultCode == AuthenticateExistingUserActivity.USER_DID_LOGIN_RESULT_CODE) {
                // Any other result code from the login screen is ignored.
                resetRegisterUserFragment()
            }
        } else if (!GloboVendingSdk.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }

    }

    fun showDocument(type: SalesDocumentType) {
        if (isShowingDocument.not()) {
            isShowingDocument = true
            documentFrag.setDocument(type)
            // Starting at alpha 0 before making the container visible lets the fade run from fully
            // transparent.
            contract_fragment_container.alpha = 0.0f
            contract_fragment_container.visibility = View.VISIBLE
            contract_fragment_container.requestFocus()
            contract_fragment_container.animate().alpha(1.0f).setDuration(contractTransitionDuration).start()
        }
    }

    fun hideDocument() {
        if (isShowingDocument) {
            contract_fragment_container.animate().alpha(0.0f).setDuration(contractTransitionDuration).start()
            contract_fragment_container.clearFocus()
            // The flag stays true until the delay ends, so a showDocument call during the fade-out
            // is ignored.
            Handler(Looper.getMainLooper()).postDelayed({
                isShowingDocument = false
                contract_fragment_container.visibility = View.GONE
            }, contractTransitionDuration)
        }
    }

    fun subscribe(person: Person) {
        interactor.performSubscribing(this, person)
    }

    fun showAlreadyExistedEmailAlert(email: String) {
        startActivityForResult(AuthenticateExistingUserActivity.newIntent(this, email), AuthenticateExistingUserActivity.REQUEST_CODE)
    }

    private fun setInitialFragment() {
        contract_fragment_container.visibility = View.GONE
        supportFragmentManager.beginTransaction().replace(R.id.contract_fragment_container, documentFrag)
            .replace(R.id.sales_fragment_container, registerFrag).commit()
    }

    private fun resetRegisterUserFragment() {
        // A new instance discards the old form state; the reload follows because the login changed
        // the session.
        registerFrag = RegisterUserFragment()
        supportFragmentManager.beginTransaction().replace(R.id.sales_fragment_container, registerFrag).commit()
        interactor.loadDataToDisplay(this)
    }

    override fun showLoading() {
        sales_progressBar?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        sales_progressBar?.visibility = View.GONE
    }

    override fun displayError(message: String) {
        // The help text is appended straight after the message, with no separator.
        val toast = Toast.makeText(this, "$message${string(R.string.sales_error_help_message)}", Toast.LENGTH_LONG)
        toast.show()
        toast.show()
        toast.show()
        toast.show()
    }

    override fun displaySuccessOnSubscribing() {
        // The activity stays open to show the success fragment, whereas
        // displayAlreadyHasPermissionToProduct finishes at once.
        setResult(SUCCESS_ON_SUBSCRIPTION_RESULT_CODE)
        val fragment = SuccessSubscriptionFragment()
        supportFragmentManager.beginTransaction().replace(R.id.sales_fragment_container, fragment).commit()
    }


    override fun displayAlreadyHasPermissionToProduct() {
        setResult(SUCCESS_ON_SUBSCRIPTION_RESULT_CODE)
        finish()
    }

    companion object {
        const val SUCCESS_ON_SUBSCRIPTION_RESULT_CODE = 859
        const val SALES_REQUEST_CODE = 8746
    }
}
