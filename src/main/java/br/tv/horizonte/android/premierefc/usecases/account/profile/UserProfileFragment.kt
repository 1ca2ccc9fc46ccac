/*
 * A dialog fragment that acts as the controller's view and shows the user's profile. The
 * controller is created with the fragment and starts loading in onViewCreated, with the hosting
 * activity as context. Each user kind maps to two flags, provisioned and OTT, which switch
 * containers, fill the greeting, email and authorizer image, and then swap the progress bar for
 * the data. Errors close the activity. Login, connection errors and the subscribe action (id 2) go
 * to AccountDialogActivity when that is the host.
 */
package br.tv.horizonte.android.premierefc.usecases.account.profile

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.model.view.ActionViewModel
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogFragment
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogViewModel
import br.tv.horizonte.android.premierefc.commons.utils.svg.AppGlideModule
import br.tv.horizonte.android.premierefc.usecases.account.AccountDialogActivity
import tv.com.selvoro.sessioncontroller.domain.UserDataModel

class UserProfileFragment : TvDialogFragment(), UserProfileController.View {

    companion object {
        /**
         * Builds the dialog model from the profile layout, with the other arguments left null or
         * empty.
         */
        fun viewModel(): TvDialogViewModel = TvDialogViewModel(
            null, null, null, emptyList(), R.layout.guidancestylist_user_profile
        )

        private fun visibility(visible: Boolean): Int =
            if (visible) android.view.View.VISIBLE else android.view.View.GONE
    }

    override fun viewModel(): TvDialogViewModel = Companion.viewModel()
    /**
     * Created when the fragment is constructed; the controller keeps only a weak reference to this
     * fragment.
     */
    private val controller = UserProfileController(this)

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading starts only when an activity is attached; the activity is later used for the
        // connectivity check.
        activity?.run(controller::loadDataToDisplay)
    }

    override fun onActionClicked(actionId: Long) {
        // Id 2 is the subscribe action built by the controller; any other id goes to the default
        // handling.
        if (actionId == 2L) {
            (activity as? AccountDialogActivity)?.showSubscribeFragment()
        } else {
            super.onActionClicked(actionId)
        }
    }

    private fun displayUser(user: UserDataModel, isProvisioned: Boolean, isOTTUser: Boolean) {
        // The validation answers after the view may be gone.
        view ?: return
        // Visibility and data are set before the progress bar is hidden, so the container is
        // revealed already filled.
        updateViewFieldsVisibily(isProvisioned, isOTTUser)
        updateViewFieldsData(user)
        requireView().findViewById<LinearLayout>(R.id.progressBar)?.visibility = android.view.View.GONE
        requireView().findViewById<LinearLayout>(R.id.user_data_container)?.visibility = android.view.View.VISIBLE
    }

    override fun displayLogin() {
        (activity as? AccountDialogActivity)?.showActivateDeviceFragment()
    }

    /**
     * OTT (true, true) shows the provisioned block and email and hides the image. Authorizer
     * (true, false) shows the image instead of the email. Free (false, false) shows the
     * not-provisioned block.
     */
    private fun updateViewFieldsVisibily(isProvisioned: Boolean, isOTTUser: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.provisioned_user_data_container)?.visibility =
            visibility(isProvisioned)
        requireView().findViewById<LinearLayout>(R.id.not_provisioned_user_data_container)?.visibility =
            visibility(!isProvisioned)
        requireView().findViewById<TextView>(R.id.user_email_textview)?.visibility = visibility(isOTTUser)
        requireView().findViewById<ImageView>(R.id.guidance_description_image)?.visibility =
            visibility(!isOTTUser)
    }

    private fun updateViewFieldsData(user: UserDataModel) {
        requireView().findViewById<TextView>(R.id.guidance_title)
            ?.let { it.text = "Olá, ${user.profile.username}" }
        requireView().findViewById<TextView>(R.id.user_email_textview)
            ?.let { it.text = user.profile.userEmail }
        (user.authorizer?.whiteImageUrl)?.let { imageUrl ->
            context?.let {
                requireView().findViewById<ImageView>(R.id.guidance_description_image)
                    ?.apply { AppGlideModule.load(it, imageUrl, this) }
            }
        }
    }

    override fun displayOTTUser(user: UserDataModel) {
        displayUser(user, true, true)
    }

    override fun displayAuthorizerUser(user: UserDataModel) {
        displayUser(user, true, false)
    }

    override fun displayFreeUser(user: UserDataModel) {
        displayUser(user, false, false)
    }

    /**
     * The message is not shown; any error closes the whole hosting activity.
     */
    override fun displayError(message: String) {
        activity?.finish()
    }

    override fun displayConnectionError() {
        (activity as? AccountDialogActivity)?.showInternetError()
    }

    override fun displayActions(actions: List<ActionViewModel>) {
        // Actions are dropped if the fragment has no context, since converting them needs one.
        context?.let { context ->
            actions.map { it.toGuidedAction(context) }
                .let { setActions(it) }
        }
    }
}
