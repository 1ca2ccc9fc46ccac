/*
 * Collects the password for the known email and hands it to LoginUserWithPasswordInteractor,
 * acting as that interactor's LoginUserWithPasswordView. onCreate builds the interactor from the
 * email in the arguments, so it exists before onViewCreated reads interactor.email to fill the
 * screen. Pressing done on the keyboard hides the keyboard and passes the entered text to the
 * interactor. The interactor then calls back showLoading, hideLoading, displayPasswordError and
 * displaySuccessOnLogin, and success is forwarded to the activity, which finishes.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.authenticateExistingUser.login

import android.os.Bundle
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.utils.hideKeyboard
import br.tv.horizonte.android.premierefc.commons.utils.setDoneButtonEventListener
import br.tv.horizonte.android.premierefc.usecases.sales.authenticateExistingUser.AuthenticateExistingUserActivity
import tv.com.selvoro.commons.utils.StringLoader

class LoginUserWithPasswordFragment : Fragment(), LoginUserWithPasswordView {
    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var interactor: LoginUserWithPasswordInteractor

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_user_with_password, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupInteractor()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configListeners()
        configTextViews(interactor.email)
    }

    private fun setupInteractor() {
        // The fallback keeps email non-null for the interactor. A missing argument shows this
        // placeholder text where the address would be.
        val email = arguments?.getString(AuthenticateExistingUserActivity.USER_EMAIL_EXTRAS_KEY) ?: "Email inválido"
        interactor = LoginUserWithPasswordInteractor(email, this)
    }


    private fun configListeners() {
        val editText: EditText? = view?.findViewById(R.id.fragment_login_user_edit_text)
        // Each done press starts a new attempt with whatever text the field holds, including an
        // empty one, which the interactor rejects by length.
        editText?.setDoneButtonEventListener {
            activity?.hideKeyboard()
            validateField()
        }
    }

    private fun configTextViews(email: String?) {
        val emailTextView: TextView? = view?.findViewById(R.id.already_existing_user_email_textview)
        emailTextView?.text = email.orEmpty()

        val titleTextView: TextView? = view?.findViewById(R.id.fragment_login_user_title)
        titleTextView?.text = StringLoader.string(R.string.user_password_fragment_title)

        val editText: EditText? = view?.findViewById(R.id.fragment_login_user_edit_text)
        // The password variation together with PasswordTransformationMethod masks typed
        // characters. requestFocus lets typing start without first moving focus to the field.
        editText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        editText?.transformationMethod = PasswordTransformationMethod()
        editText?.requestFocus()
    }

    private fun validateField() {
        // Returns when the fragment is detached, since the interactor needs an Activity. The !!
        // below assumes the view and its edit text exist.
        val activity = this.activity ?: return
        val enteredPassword: String = view?.findViewById<EditText>(R.id.fragment_login_user_edit_text)!!
                .text
                .toString()

        interactor.loginWithPassword(activity, enteredPassword)
    }

    override fun displaySuccessOnLogin() {
        (activity as? AuthenticateExistingUserActivity)?.displaySuccessOnLogin()
    }

    override fun displayPasswordError(error: String) {
        val passworErrordTextView: TextView? = view?.findViewById(R.id.fragment_login_user_error_textview)
        // Called both for the length check and for a failed login, each with its own message.
        passworErrordTextView?.text = error
    }

    override fun showLoading() {
        // The progress overlay is toggled between VISIBLE and GONE, so it takes no layout space
        // while hidden.
        view?.findViewById<FrameLayout>(R.id.fragment_login_user_progressBar)?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        view?.findViewById<FrameLayout>(R.id.fragment_login_user_progressBar)?.visibility = View.GONE
    }
}
