/*
 * Shows a one-action confirmation dialog for unlinking the device and drives the unlink through
 * DeactivateDeviceViewModel. The model is obtained and observed in onAttach, so it exists before
 * any action click reaches onActionClicked. Any logout result closes the host activity, whatever
 * value it carries. An error shows the host's internet error only when the device is offline and
 * the host is an AccountDialogActivity.
 */
package br.tv.horizonte.android.premierefc.usecases.account.deactivate

import android.content.Context
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogActionViewModel
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogFragment
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogViewModel
import br.tv.horizonte.android.premierefc.commons.utils.NetworkUtils
import br.tv.horizonte.android.premierefc.usecases.account.AccountDialogActivity

class DeactivateDeviceFragment : TvDialogFragment() {

    lateinit var deactivateViewModel: DeactivateDeviceViewModel

    companion object {
        /**
         * Title, description and breadcrumb are left null, and the guidance look comes from a
         * custom stylist layout.
         */
        fun viewModel() = TvDialogViewModel(
                title = null,
                description = null,
                breadcrumb = null,
                actions = listOf(
                        TvDialogActionViewModel(
                                id = DEACTIVATE_ACTION,
                                title = "Sim, quero desvincular"
                        )
                ),
                guidanceStylistResourceId = R.layout.guidancestylist_deactivate_device
        )

        val DEACTIVATE_ACTION: Long = 5
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setupViewModel()
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Only DEACTIVATE_ACTION starts the logout; any other id falls through to the base handling.
     */
    override fun onActionClicked(actionId: Long) {
        if (actionId == DEACTIVATE_ACTION) {
            deactivateViewModel.requestDeactivation(activity!!)
        } else {
            super.onActionClicked(actionId)
        }
    }

    override fun viewModel() = DeactivateDeviceFragment.viewModel()

    private fun setupViewModel() {
        deactivateViewModel = ViewModelProviders.of(this).get(DeactivateDeviceViewModel::class.java)
        deactivateViewModel.isLoggedData.observe(this,
                Observer<Boolean>{ handleDeactivationRequest(it ?: false) })

        deactivateViewModel.errorLiveData
                .observe(this, Observer { handleErrorOnDeactivation() })
    }

    private fun handleDeactivationRequest(isLogged: Boolean) {
        activity?.finish()
    }

    /**
     * Errors while the device is online produce no visible reaction here.
     */
    private fun handleErrorOnDeactivation() {
        if (!NetworkUtils.isConnected(context!!)) {
            (activity as? AccountDialogActivity)?.showInternetError()
        }
    }
}
