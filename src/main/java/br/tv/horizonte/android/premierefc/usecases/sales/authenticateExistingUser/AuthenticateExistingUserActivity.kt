/*
 * Hosts a two-step login for a user whose email is already known. The email passed through
 * newIntent is copied into both fragments' arguments, then one shared container swaps between a
 * confirmation screen and a password screen. The fragments call back into showLoginFragment,
 * displaySuccessOnLogin and loginCancelled. isShowingPasswordFragment records which screen is up,
 * so back can step from the password screen to the confirmation screen. The activity finishes with
 * result code 1 on success or 0 on cancel.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.authenticateExistingUser

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.usecases.sales.authenticateExistingUser.login.LoginUserWithPasswordFragment

class AuthenticateExistingUserActivity : FragmentActivity() {

    /**
     * Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK (-1), so callers must compare
     * against USER_DID_LOGIN_RESULT_CODE. Code 0 equals RESULT_CANCELED, the same code a plain
     * back press returns.
     */
    companion object {
        /**
         * User cancelled login intent, RESULT_CANCELLED will always be returned, similar behavior to onBackPressed.
         */
        const val USER_CANCELLED_LOGIN_RESULT_CODE = 0
        /**
         * User login with success.
         */
        const val USER_DID_LOGIN_RESULT_CODE = 1
        const val REQUEST_CODE = 900

        const val USER_EMAIL_EXTRAS_KEY = "USER_EMAIL_EXTRAS_KEY"

        fun newIntent(context: Context, email: String): Intent {
            val intent = Intent(context, AuthenticateExistingUserActivity::class.java)
            intent.putExtra(AuthenticateExistingUserActivity.USER_EMAIL_EXTRAS_KEY, email)
            return intent
        }
    }

    /**
     * Both fragments are created once with the activity and reused on every screen switch, so the
     * arguments set in setupFragments stay with them.
     */
    private val alreadyExistUserFragment = ExistingUserFragment()
    private val loginWithPasswordFragment = LoginUserWithPasswordFragment()

    private var isShowingPasswordFragment = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authenticate_existing_user)
        // Runs before the first transaction so each fragment already holds the email in its
        // arguments when its lifecycle starts.
        setupFragments()
        showExistingUserFragment()
    }

    override fun onBackPressed() {
        // The transactions use replace without a back stack, so this flag is the only record of
        // which screen is shown. Without it, back would close the activity from the password
        // screen.
        if (isShowingPasswordFragment) {
            // If are showing password screen, transition to enter email screen.
            showExistingUserFragment()
        } else {
            super.onBackPressed()
        }
    }

    fun showExistingUserFragment() {
        isShowingPasswordFragment = false

        supportFragmentManager
                .beginTransaction()
                .replace(R.id.user_fragment_container, alreadyExistUserFragment)
                .commit()
    }

    fun showLoginFragment() {
        isShowingPasswordFragment = true

        supportFragmentManager
                .beginTransaction()
                .replace(R.id.user_fragment_container, loginWithPasswordFragment)
                .commit()
    }

    fun displaySuccessOnLogin() {
        // Code 1; finish delivers it to the caller that started this activity for a result.
        setResult(AuthenticateExistingUserActivity.USER_DID_LOGIN_RESULT_CODE)
        finish()
    }

    fun loginCancelled() {
        setResult(AuthenticateExistingUserActivity.USER_CANCELLED_LOGIN_RESULT_CODE)
        finish()
    }

    private fun setupFragment(activity: AuthenticateExistingUserActivity, fragment: Fragment) {
        fragment.arguments = Bundle()
        // getStringExtra yields null when the intent has no email, so each fragment must cope with
        // a missing value.
        fragment.arguments?.putString(USER_EMAIL_EXTRAS_KEY, activity.intent.getStringExtra(USER_EMAIL_EXTRAS_KEY))
    }

    private fun setupFragments() {
        setupFragment(this, alreadyExistUserFragment)
        setupFragment(this, loginWithPasswordFragment)
    }
}
