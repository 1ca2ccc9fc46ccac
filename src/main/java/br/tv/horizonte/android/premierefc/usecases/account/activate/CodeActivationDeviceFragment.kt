/*
 * A TV dialog screen for activating a device. It creates the controller with itself as the view.
 * When the view is created, it sets up the controller with the login source from the activity
 * intent and the media from the host activity, then requests the session. It shows the activation
 * link in bold inside the description and the login code as the title. On authentication it hands
 * control back to the host activity, and on error it shows a connection error only when offline. A
 * pre-login analytics event is sent on attach whenever a login source was passed.
 */
package br.tv.horizonte.android.premierefc.usecases.account.activate

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView

import br.tv.horizonte.android.premierefc.PremiereApplication
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.analytics.AnalyticsEvent
import br.tv.horizonte.android.premierefc.commons.analytics.GoogleAnalyticsHelper
import br.tv.horizonte.android.premierefc.commons.analytics.LoginSource
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogActionViewModel
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogFragment
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogViewModel
import br.tv.horizonte.android.premierefc.commons.utils.NetworkUtils
import br.tv.horizonte.android.premierefc.usecases.account.AccountDialogActivity

import tv.com.selvoro.commons.utils.string
import tv.com.selvoro.sessioncontroller.domain.UserDataModel

class CodeActivationDeviceFragment : TvDialogFragment(), CodeActivationDeviceController.View {
    /**
     * The fragment passes itself as the View; the controller holds it only weakly.
     */
    private val activationViewModel = CodeActivationDeviceController(this)
    private val mediaToPlay by lazy {
        (activity as? AccountDialogActivity)?.mediaToPlay()
    }
    private val loginSource by lazy {
        (activity?.intent?.getSerializableExtra(LOGIN_SOURCE_KEY) as? LoginSource)
    }

    //region Lifecycle
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // loginSource is read lazily from the activity intent, so it runs after super.onAttach,
        // when the activity is available.
        loginSource?.let { loginSource -> GoogleAnalyticsHelper.instance.sendEvent(AnalyticsEvent.PreLogin(loginSource)) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A session request starts as soon as the view exists, without waiting for a click.
        setupViewModel(loginSource)
    }

    override fun onActionClicked(actionId: Long) {
        // Ignoring every action while a token request is pending stops a second login from
        // starting before the callbacks arrive.
        if (activationViewModel.isRequestingToken) {
            return
        }

        if (actionId == ACTIVATE_ACTION_ID) {
            activationViewModel.getUserSession(activity)
        } else if (actionId == SUBSCRIBE_ACTION_ID) {
            (activity as? AccountDialogActivity)?.showSubscribeFragment()
        } else {
            // Ids not handled here go to the base dialog.
            super.onActionClicked(actionId)
        }
    }
    //endregion

    //region Assets/Stylish
    override fun viewModel(): TvDialogViewModel {
        // The Companion qualifier calls the companion's function rather than this override, which
        // would call itself.
        return Companion.viewModel()
    }
    //endregion

    //region Private methods
    private fun setupViewModel(loginSource: LoginSource?) {
        activationViewModel.setup(loginSource, mediaToPlay)
        activationViewModel.getUserSession(activity)
    }
    //endregion

    //region Remote authentication
    override fun displayError(error: Throwable) {
        // The screen changes only when the device is offline; online errors leave it as it is.
        context?.let {
            if (!NetworkUtils.isConnected(it)) {
                (activity as? AccountDialogActivity)?.showInternetError()
            }
        }
    }

    override fun displayActivationLink(link: String) {
        // Example: if the link is 10 characters and starts at index 6, the bold span covers 6 up
        // to 16. indexOf finds the first occurrence.
        val text = string(R.string.code_activation).replace("url_ativacao_produto", link)
        val indexToSpan = text.indexOf(link)

        val sb = SpannableString(text)
        sb.setSpan(StyleSpan(Typeface.BOLD), indexToSpan, indexToSpan + link.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        this.view?.findViewById<TextView>(R.id.textview_activate_tv_description)?.text = sb
    }

    override fun displayUserCode(code: String) {
        // The code from the session controller replaces the title text.
        this.view?.findViewById<TextView>(R.id.guidance_title)?.text = code
    }

    override fun displayAuthenticatedUser(user: UserDataModel) {
        (activity as? AccountDialogActivity)?.finishTryingToPlayMedia()
    }
    //endregion

    //region Companion/Static members
    companion object {
        //region Screen and Dialog IDs
        const val SUBSCRIBE_ACTION_ID = 2L
        const val ACTIVATE_ACTION_ID = 4L
        const val MEDIA_TO_PLAY_EXTRA = "MEDIA_TO_PLAY_EXTRA"
        /**
         * Intent extra key whose value is read as a Serializable LoginSource.
         */
        const val LOGIN_SOURCE_KEY = "login_source"
        //endregion

        //region Assets/Stylish
        fun viewModel(): TvDialogViewModel {
            // Holds zero or one action: subscribe only when sales are enabled; filterNotNull drops
            // the null otherwise.
            val actions = listOf(
                    if (PremiereApplication.salesIsEnabled) {
                        TvDialogActionViewModel(SUBSCRIBE_ACTION_ID, string(R.string.user_profile_subscribe_button_title))
                    } else null
            ).filterNotNull()

            // Only the action list and the layout are given; the first three arguments are null.
            return TvDialogViewModel(
                    null,
                    null,
                    null,
                    actions,
                    R.layout.guidancestylist_code_activation_device
            )
        }
        //endregion
    }
    //endregion
}
