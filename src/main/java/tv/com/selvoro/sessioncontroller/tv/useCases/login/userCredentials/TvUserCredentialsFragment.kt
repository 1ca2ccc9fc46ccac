package tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import kotlinx.android.synthetic.main.fragment_tv_user_credentials.*

import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.tools.utils.color
import tv.com.selvoro.sessioncontroller.tools.utils.hideKeyboard
import tv.com.selvoro.sessioncontroller.tools.utils.setDoneButtonEventListener

/**
 * Abstract Fragment used on [TvUserCredentialsActivity] to get user inputs and to validate.
 * This fragment were created with Email and Password validation on mind, with specialized classes:
 * See [TvUserEmailFragment] and [TvUserPasswordFragment].
 */
abstract class TvUserCredentialsFragment : Fragment() {

    /**
     * Kept in fields so a message set while the view does not exist is applied in onViewCreated.
     * By default the text is empty and the color transparent.
     */
    protected var textInfoMessage: String = ""
    protected var textInfoColor: Int = color(R.color.fragment_tv_user_credentials_transparent)

    // region Fragment behavior
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.fragment_tv_user_credentials,
        container,
        false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        configTextViews()
        configListeners()
        // replace() destroys the view, so the stored message is applied again each time the view
        // is recreated.
        configEditTextInfo(textInfoColor, textInfoMessage)
    }

    // endregion

    protected open fun configEditTextInfo(textInfoColor: Int, text: String) {
        // Stored first, so when the label is null (no view yet) the value survives and the label
        // update is skipped.
        this.textInfoColor = textInfoColor
        this.textInfoMessage = text

        fragment_tv_user_credentials_edit_text_lbl1?.setTextColor(textInfoColor)
        fragment_tv_user_credentials_edit_text_lbl1?.text = text
    }

    /**
     * Children should use this method to customize which text will be used on texts like
     * "Log in with email" and "Enter your email"
     */
    protected abstract fun configTextViews()

    /**
     * This method configure [fragment_tv_user_credential_edit_text] where user types its
     * email, password or any text to be used as an input for login.
     * When [setDoneButtonEventListener] reports a click from keyboard it calls
     * [hideKeyboard] and [validateField]
     */
    private fun configListeners() {
        fragment_tv_user_credential_edit_text?.setDoneButtonEventListener {
            // The keyboard is hidden before validation, which may move to the next step.
            activity?.hideKeyboard()
            validateField()
        }
    }

    /**
     * Validate user credentials. Should check for required fields and dispatch it to
     * [TvUserCredentialsActivity], which is the current [getActivity]
     */
    protected abstract fun validateField()

    fun setSuccessMessage(message: String) {
        configEditTextInfo(color(R.color.fragment_tv_user_credentials_edit_text_valid),
                           message)
    }

    fun setErrorMessage(message: String) {
        // Focus returns to the input, with its one-shot Done listener armed again, so the user can
        // retype at once.
        fragment_tv_user_credential_edit_text?.requestFocus()
        configListeners()
        configEditTextInfo(color(R.color.fragment_tv_user_credentials_edit_text_error),
                           message)
    }
}
