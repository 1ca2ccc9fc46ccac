package tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import kotlinx.android.synthetic.main.activity_tv_user_credentials.*

import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.tools.utils.ResourceLoader
import tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.email.TvUserEmailFragment
import tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.password.TvUserPasswordFragment

/**
 * The Activity responsible to harness together [TvUserEmailFragment], [TvUserPasswordFragment]
 * and [TvUserCredentialsInteractor] to validate user credentials.
 */
internal class TvUserCredentialsActivity : FragmentActivity(), TvUserCredentialsView {
    private val containerId = R.id.user_credential_fragment_container
    private val emailFragment = TvUserEmailFragment()
    private val passwordFragment = TvUserPasswordFragment()
    /**
     * Built with the activity: the interactor throws NullPointerException when
     * TvUserCredentialsService has no product or crossAuthService, so this activity must only be
     * started through loginWithUserCredentials.
     */
    private val interactor = TvUserCredentialsInteractor(view = this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_user_credentials)

        showEmailFragment()
    }

    // memo: when pressing device backButton navigates from password to email or hide this view
    override fun onBackPressed() {
        // Otherwise the password step is showing, and back returns to email with the slide
        // animations reversed.
        when  {
            // While a login is running, back only shows a toast, so the request is neither
            // cancelled nor left without its screen.
            progressBar.visibility == View.VISIBLE ->
                Toast.makeText(this,
                               ResourceLoader.string(R.string.user_credentials_loading_message),
                               Toast.LENGTH_LONG).show()

            emailFragment.isVisible -> {
                // Back from the email step fails every waiting observer with a null error and
                // clears the service state before the activity closes.
                interactor.cancelLogin()
                super.onBackPressed()
            }

            else -> showEmailFragment(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    // region TvUserCredentialsView behavior
    override fun showLoading() {
        // Safe call: without the content view the synthetic lookup yields null and the update is
        // skipped.
        progressBar?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        progressBar?.visibility = View.GONE
    }

    override fun displayErrorOnLogin(message: String) {
        // memo: update text info with error color and message provided
        emailFragment.setErrorMessage(message)
        // Both fragments get the message; the one not on screen stores it and shows it when its
        // view is created again.
        passwordFragment.setErrorMessage(message)
    }

    override fun displaySuccessOnLogin() {
        finish()
    }

    // endregion

    fun dispatchEmail(email: String) {
        interactor.dispatchEmail(email)
    }

    fun dispatchPassword(password: String) {
        interactor.dispatchPassword(password)
    }

    /**
     * Replaces fragment being displayed on password container with an [TvUserEmailFragment]
     * Using given animations.
     * @param inAnim the resource reference to an animation to be used as [TvUserEmailFragment] entry animation
     * @param outAnim the resource reference to an animation to be used as [TvUserPasswordFragment] exit animation
     */
    fun showEmailFragment(inAnim: Int = R.anim.slide_in_left,
                          outAnim: Int = R.anim.slide_out_right) {

        supportFragmentManager.beginTransaction()
            .setCustomAnimations(inAnim, outAnim)
            .replace(containerId, emailFragment)
            .commit()
    }

    /**
     * Replaces fragment being displayed on email container with an [TvUserPasswordFragment]
     * Using [R.anim.slide_in_left] as [TvUserPasswordFragment] entry animation
     * and [R.anim.slide_out_right] as [TvUserEmailFragment] exit animation
     */
    override fun showPasswordFragment() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
            .replace(containerId, passwordFragment)
            .commit()

        // dispatchEmail stores the email before asking for this step, so on that path the value is
        // non-null.
        interactor.email?.let { passwordFragment.setEmail(it) }
    }
}
