/*
 * Hosts the account dialogs of the TV app. Companion factories build Intents for the login,
 * logout, help, profile, privacy and subscribe screens, each carrying a TvDialogViewModel under
 * ACTION_VIEW_MODEL. When the activity starts, fragment() reads that view model back and picks a
 * fragment by its guidance layout id, falling back to the base dialog. Clicked action ids can swap
 * fragments in the container or open the sales screen for a result. A matching result or a
 * successful email login ends in finishTryingToPlayMedia, which plays any media passed at login
 * and closes the dialog.
 */
package br.tv.horizonte.android.premierefc.usecases.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.fragment.app.Fragment

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.analytics.GoogleAnalyticsHelper
import br.tv.horizonte.android.premierefc.commons.analytics.LoginSource
import br.tv.horizonte.android.premierefc.commons.analytics.Screen
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogActivity
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogViewModel
import br.tv.horizonte.android.premierefc.commons.utils.putSerializable
import br.tv.horizonte.android.premierefc.commons.utils.NetworkUtils
import br.tv.horizonte.android.premierefc.leanback.mediaMessage.MediaMessage
import br.tv.horizonte.android.premierefc.main.MainActivity
import br.tv.horizonte.android.premierefc.usecases.account.activate.CodeActivationDeviceFragment
import br.tv.horizonte.android.premierefc.usecases.account.deactivate.DeactivateDeviceFragment
import br.tv.horizonte.android.premierefc.usecases.account.profile.UserProfileFragment
import br.tv.horizonte.android.premierefc.usecases.account.subscriptionArgument.SubscriptionArgumentFragment
import br.tv.horizonte.android.premierefc.usecases.alert.TvAlertActionActivity
import br.tv.horizonte.android.premierefc.usecases.player.Media
import br.tv.horizonte.android.premierefc.usecases.player.PlayerTvActivity
import br.tv.horizonte.android.premierefc.usecases.sales.SalesActivity

import java.lang.ref.WeakReference

import tv.com.selvoro.sessioncontroller.tv.SessionControllerLoginCallback
import tv.com.selvoro.sessioncontroller.tv.TvSessionController

class AccountDialogActivity : TvDialogActivity() {

    companion object {
        val SHOW_SALES_ACTION = 10L
        val SHOW_ACTIVATE_ACTION = 12L
        const val TAG = "AccountDialogActivity"

        /**
         * toPlayMedia is stored only when non-null; without it, mediaToPlay() later returns null
         * and nothing plays after login. The analytics screen is sent when the Intent is built,
         * not when the dialog shows. sendScreen receives null when context is not an Activity.
         */
        fun loginIntent(context: Context, toPlayMedia: MediaMessage? = null, source: LoginSource): Intent {
            val intent = Intent(context, AccountDialogActivity::class.java)
            intent.putExtra(ACTION_VIEW_MODEL, CodeActivationDeviceFragment.viewModel())
            intent.putExtra("login_source", source)
            toPlayMedia?.let {
                intent.putExtra("MEDIA_TO_PLAY_EXTRA", it)
            }
            GoogleAnalyticsHelper.instance.sendScreen(context as? Activity, Screen.Account(true))

            return intent
        }

        fun logoutIntent(context: Context): Intent {
            val intent = Intent(context, AccountDialogActivity::class.java)
            intent.putExtra(ACTION_VIEW_MODEL, DeactivateDeviceFragment.viewModel())
            GoogleAnalyticsHelper.instance.sendScreen(context as? Activity, Screen.Account(false))
            return intent
        }

        /**
         * The display-url layout matches no branch in fragment(), so help and privacy fall back to
         * super.fragment(), fed with the URL and message string resources.
         */
        fun helpIntent(context: Context): Intent {
            val intent = Intent(context, AccountDialogActivity::class.java)
            val viewModel = TvDialogViewModel(
                context.getString(R.string.url_help_web_page),
                context.getString(R.string.help_message),
                null,
                emptyList(),
                R.layout.guidancestylist_display_url
            )
            intent.putExtra(ACTION_VIEW_MODEL, viewModel)
            GoogleAnalyticsHelper.instance.sendScreen(context as? Activity, Screen.Help)

            return intent
        }

        /**
         * Unlike login, logout, help and subscribe, the profile and privacy intents send no
         * analytics screen.
         */
        fun profileIntent(context: Context): Intent {
            val intent = Intent(context, AccountDialogActivity::class.java)
            intent.putExtra(ACTION_VIEW_MODEL, UserProfileFragment.viewModel())
            return intent
        }

        fun politicsIntent(context: Context): Intent {
            val intent = Intent(context, AccountDialogActivity::class.java)
            val viewModel = TvDialogViewModel(
                context.getString(R.string.url_privacy_policy),
                context.getString(R.string.politics_message),
                null,
                emptyList(),
                R.layout.guidancestylist_display_url
            )
            intent.putExtra(ACTION_VIEW_MODEL, viewModel)
            return intent

        }

        fun subscribeIntent(context: Context): Intent {
            val intent = Intent(context, AccountDialogActivity::class.java)
            intent.putExtra(ACTION_VIEW_MODEL, SubscriptionArgumentFragment.subscribeViewModel())
            GoogleAnalyticsHelper.instance.sendScreen(context as? Activity, Screen.Subscribe)
            return intent
        }
    }

    /**
     * Only these two ids are handled here; every other id keeps the base dialog's behaviour.
     */
    override fun actionClicked(actionId: Long) {
        when (actionId) {
            SHOW_SALES_ACTION -> showSalesActivity()
            SHOW_ACTIVATE_ACTION -> showActivateDeviceFragment()
            else -> super.actionClicked(actionId)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 8746 pairs with showSalesActivity. Only result code 859 from there finishes
        // the dialog; other results leave it open.
        if (requestCode == 8746 && resultCode == 859) {
            finishTryingToPlayMedia()
        }
    }

    override fun fragment(): Fragment {
        // If the extra is missing or has another type, guidanceStyleId becomes -1, which matches
        // no branch, so the base fragment is used. A factory whose view model carries one of these
        // layout ids gets the matching fragment.
        val viewModel = intent.getSerializableExtra(ACTION_VIEW_MODEL) as? TvDialogViewModel
        val guidanceStyleId = viewModel?.guidanceStylistResourceId ?: -1
        return when (guidanceStyleId) {
            R.layout.guidancestylist_code_activation_device -> {
                CodeActivationDeviceFragment()
            }
            R.layout.guidancestylist_deactivate_device -> {
                DeactivateDeviceFragment()
            }
            R.layout.guidancestylist_subscribe_argument -> {
                SubscriptionArgumentFragment()
            }
            R.layout.guidancestylist_user_profile -> {
                UserProfileFragment()
            }

            else -> super.fragment()
        }
    }

    fun showInternetError() {
        startActivity(
            TvAlertActionActivity.connectionErrorIntent(this)
        )
    }

    fun showSalesActivity() {
        val intent = Intent(this, SalesActivity::class.java)
        // The result comes back in onActivityResult under this same request code.
        startActivityForResult(intent, 8746)
    }

    fun showSubscribeFragment() {
        val fragment = SubscriptionArgumentFragment()
        // Fragments created here bypass fragment(), so the view model is attached to them directly
        // under ACTION_VIEW_MODEL. replace removes whatever fragment the container held.
        fragment.putSerializable(ACTION_VIEW_MODEL, SubscriptionArgumentFragment.subscribeViewModel())
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.tv_dialog_framelayout_fragment_container, fragment)
            .commit()
    }

    fun showActivateDeviceFragment() {
        val fragment = CodeActivationDeviceFragment()
        fragment.putSerializable(ACTION_VIEW_MODEL, CodeActivationDeviceFragment.viewModel())
        // commitAllowingStateLoss lets this replace run even after the activity has saved its
        // state, but the change can be lost if the activity is recreated.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.tv_dialog_framelayout_fragment_container, fragment)
            .commitAllowingStateLoss()

    }

    /**
     * This is the same replace as showActivateDeviceFragment, but commit() throws if it is called
     * after the activity state is saved.
     */
    fun showCodeActivationDeviceFragment() {
        val fragment = CodeActivationDeviceFragment()
        fragment.putSerializable(ACTION_VIEW_MODEL, CodeActivationDeviceFragment.viewModel())
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.tv_dialog_framelayout_fragment_container, fragment)
            .commit()
    }

    fun showEmailActivationDeviceFragment() {
        val sessionController = TvSessionController()
        // The callback holds only a weak reference, so a pending login does not keep a closed
        // activity reachable.
        val selfRef = WeakReference(this)
        sessionController.loginWithEmailAndPassword(this,
            object : SessionControllerLoginCallback {
                val self: WeakReference<AccountDialogActivity> = selfRef

                override fun sessionControllerDidFailToLogin(error: Throwable?) {
                    Log.d("LOGIN-FAILED", "sessionControllerDidFailToLogin ${error?.message ?: "no-message"}")
                    // If the activity is gone or finishing, the callback ends without any UI.
                    val activity = self.get()?.takeUnless { it.isFinishing } ?: return
                    // A failed login shows the connection alert only when the device is offline;
                    // other failures leave the dialog unchanged.
                    if (NetworkUtils.isConnected(activity).not()) {
                        activity.showInternetError()
                    }
                }

                override fun sessionControllerDidLogin(serviceId: String) {
                    Log.d("LOGIN-SUCCESS", "sessionControllerDidLogin")
                    val activity = self.get()?.takeUnless { it.isFinishing } ?: return
                    activity.finishTryingToPlayMedia()
                }

                // Validation codes are only logged; this email flow takes no action on them.
                override fun sessionControllerDidReturnLoginValidationCode(code: String) {
                    Log.d("LOGIN-MID", "how de fock sessionControllerDidLogin")
                }
            }
        )
    }

    fun finishTryingToPlayMedia() {
        // The player is launched from MainActivity.shared rather than from this dialog. With no
        // media, or no shared main activity, nothing plays. finish() runs in every case.
        mediaToPlay()?.let { medio ->
            MainActivity.shared?.let { mainActivity ->
                val media = Media.makeDefault(medio)
                PlayerTvActivity.displayPlayer(mainActivity, media, false)
            }
        }

        finish()
    }

    fun mediaToPlay(): MediaMessage? {
        // Returns null when loginIntent received no media or the extra is not a MediaMessage.
        return intent?.getSerializableExtra("MEDIA_TO_PLAY_EXTRA") as? MediaMessage
    }

}
