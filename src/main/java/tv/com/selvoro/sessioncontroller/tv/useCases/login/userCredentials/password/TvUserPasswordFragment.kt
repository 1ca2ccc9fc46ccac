/*
 * Collects the password on the same credentials layout and shows the previously entered email in
 * the first label. setEmail may run before or after the view exists, so it stores the value for
 * configTextViews and also updates the label when a view is present. validateField sends the typed
 * text to the interactor. The interactor's callback then either forwards the password at once to
 * the hosting TvUserCredentialsActivity or shows the error message.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.password

import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.TextView
import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.tools.utils.string
import tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.TvUserCredentialsActivity
import tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.TvUserCredentialsFragment

internal class TvUserPasswordFragment : TvUserCredentialsFragment(), TvUserPasswordView {

    /**
     * Stays null until setEmail runs, in which case configTextViews shows an empty label.
     */
    private var email: String? = null
    private val interactor: TvUserPasswordInteractor = TvUserPasswordInteractor(this)

    override fun configTextViews() {
        view!!.findViewById<TextView>(R.id.fragment_tv_user_credentials_lbl1)?.text = email ?: ""
        view!!.findViewById<TextView>(R.id.fragment_tv_user_credentials_title)?.text = string(R.string.user_password_fragment_title)
        // The password input type plus the PasswordTransformationMethod set next keep the typed
        // characters masked.
        view!!.findViewById<EditText>(R.id.fragment_tv_user_credential_edit_text)?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        view!!.findViewById<EditText>(R.id.fragment_tv_user_credential_edit_text)?.transformationMethod = PasswordTransformationMethod()
        view!!.findViewById<EditText>(R.id.fragment_tv_user_credential_edit_text)?.requestFocus()
    }

    override fun validateField() {
        val password = view!!.findViewById<EditText>(R.id.fragment_tv_user_credential_edit_text).text.toString()
        interactor.validatePassword(password)
    }

    /**
     * Storing the email lets a later configTextViews show it as well, since the fragment's view may
     * not exist yet when this is called.
     */
    fun setEmail(email: String) {
        this.email = email
        view?.findViewById<TextView>(R.id.fragment_tv_user_credentials_lbl1)?.text = email
    }

    /**
     * Unlike the email step there is no delay. If the host is not a TvUserCredentialsActivity,
     * nothing happens.
     */
    override fun dispatchValidPassword(password: String) {
        (this.activity as? TvUserCredentialsActivity)?.dispatchPassword(password)
    }

    override fun displayPasswordError(error: String) {
        setErrorMessage(error)
    }
}
