/*
 * Collects the user's email on the TV credentials screen. configTextViews labels the shared
 * credentials layout and sets up the field for email entry. validateField reads the typed text and
 * passes it to the interactor, which calls back either dispatchValidEmail or displayEmailError. On
 * success the fragment shows a confirmation message and then forwards the email to the hosting
 * TvUserCredentialsActivity after a short delay on the main looper.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.email

import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.tools.utils.string
import tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.TvUserCredentialsActivity
import tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.TvUserCredentialsFragment

internal class TvUserEmailFragment : TvUserCredentialsFragment(), TvUserEmailView {

    /**
     * The interactor keeps only a weak reference back to this fragment, so its callbacks are
     * skipped once that reference is cleared.
     */
    private val interactor: TvUserEmailInteractor = TvUserEmailInteractor(this)

    override fun configTextViews() {
        view!!.findViewById<TextView>(R.id.fragment_tv_user_credentials_lbl2)?.text = string(R.string.user_email_fragment_lbl2)
        view!!.findViewById<TextView>(R.id.fragment_tv_user_credentials_title)?.text = string(R.string.user_email_fragment_title)
        // Text class combined with the email-address variation, so the keyboard offers an email
        // layout.
        view!!.findViewById<EditText>(R.id.fragment_tv_user_credential_edit_text)?.inputType =
            InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
        view!!.findViewById<EditText>(R.id.fragment_tv_user_credential_edit_text)?.requestFocus()
    }

    override fun validateField() {
        val email = view!!.findViewById<EditText>(R.id.fragment_tv_user_credential_edit_text).text.toString()
        interactor.validateEmail(email)
    }

    override fun dispatchValidEmail(email: String) {
        this.setSuccessMessage(string(R.string.user_email_fragment_edit_text_lbl1_valid))
        // The activity receives the email 100 ms after the success message is set. The activity is
        // read when the delayed block runs, so if the fragment is no longer attached to a
        // TvUserCredentialsActivity, the email is silently dropped.
        Handler(Looper.getMainLooper()).postDelayed({
            (this.activity as? TvUserCredentialsActivity)?.dispatchEmail(email)
        }, 100)
    }

    override fun displayEmailError(error: String) {
        setErrorMessage(error)
    }
}
