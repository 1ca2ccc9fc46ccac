/*
 * Presents the subscription pitch as a TV guided-step dialog and implements the view contract for
 * SubscribeArgumentInteractor, which it creates with itself during construction. After the view
 * exists, it hides the logo and starts the interactor. The interactor then calls back to show
 * loading, the price, errors or the promotional notice. Choosing the sales action asks the
 * interactor to check availability, and on success the hosting AccountDialogActivity opens the
 * sales screen. Which actions are offered depends on whether sales are enabled and whether the
 * session is authenticated.
 */
package br.tv.horizonte.android.premierefc.usecases.account.subscriptionArgument

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import br.tv.horizonte.android.premierefc.PremiereApplication
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogActionViewModel
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogFragment
import br.tv.horizonte.android.premierefc.commons.screens.dialog.TvDialogViewModel
import br.tv.horizonte.android.premierefc.usecases.account.AccountDialogActivity
import tv.com.selvoro.sessioncontroller.tv.TvSessionController

class SubscriptionArgumentFragment : TvDialogFragment(), SubscribeArgumentView {

    // region Variables
    private val interactor = SubscribeArgumentInteractor(this)
    // endregion

    // region Lifecycle
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val logoImageView = requireView().findViewById<ImageView>(R.id.logo_premiere_white)
        logoImageView.visibility = View.GONE
        // Must run after super.onViewCreated. The interactor at once calls hideLoading and the
        // promotional price methods, which need the view to exist.
        interactor.onViewCreated()
    }
    // endregion

    // region GuidedStepFragment
    override fun viewModel(): TvDialogViewModel = subscribeViewModel()

    override fun onProvideTheme(): Int {
        return R.style.SubscriptionGuidedStepTheme
    }

    override fun onActionClicked(actionId: Long) {
        // Only the sales action is handled here; every other id, the activate action included,
        // goes to the base dialog's handler.
        if (actionId == AccountDialogActivity.SHOW_SALES_ACTION) {
            interactor.requestProductSubscription()
        } else {
            super.onActionClicked(actionId)
        }
    }
    // endregion

    // region SubscribeArgumentView
    override fun showLoading() {
        // requireView throws when there is no view; this is reached synchronously from
        // onViewCreated through the interactor, so the view exists at that point.
        requireView().findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.subscribe_price_container)?.visibility = View.GONE
    }

    override fun hideLoading() {
        // Uses the nullable view instead of requireView because this runs from asynchronous
        // callbacks that may arrive after the view is destroyed, in which case nothing happens.
        view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.subscribe_price_container)?.visibility = View.VISIBLE
    }

    override fun showPromotionalPrice() {
        requireView().findViewById<TextView>(R.id.subscribe_promotional_price_observation)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.subscribe_promotional_price_description)?.visibility = View.VISIBLE
    }

    override fun hidePromotionalPrice() {
        requireView().findViewById<TextView>(R.id.subscribe_promotional_price_observation)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.subscribe_promotional_price_description)?.visibility = View.GONE
    }

    override fun displayError(error: String, code: Int?) {
        // The error replaces the price text in the same TextView, and the code argument is not
        // displayed.
        view?.findViewById<TextView>(R.id.subscribe_price)?.text = error
    }

    override fun displayPriceOfProduct(price: String) {
        // Appends a monthly suffix, so a price of "9,90" becomes "9,90/mês".
        view?.findViewById<TextView>(R.id.subscribe_price)?.text = price+"/mês"
    }

    /**
     * The safe cast means nothing happens if the host activity is not an AccountDialogActivity.
     */
    override fun displayProductSubscription() {
        (activity as? AccountDialogActivity)?.showSalesActivity()
    }
    // endregion

    companion object {

        // region Static Methods
        private fun getActions(): List<TvDialogActionViewModel> {
            // This is null when sales are disabled, so filterNotNull below drops it from the list.
            val showSalesAction = if ( PremiereApplication.salesIsEnabled ) {
                TvDialogActionViewModel(id = AccountDialogActivity.SHOW_SALES_ACTION,
                    title = "Assine já")
            } else {
                null
            }

            val activateAction = TvDialogActionViewModel(id = AccountDialogActivity.SHOW_ACTIVATE_ACTION,
                title = "Já sou assinante, quero ativar esta TV")

            // Authenticated sessions are not offered the activate action.
            val actions = if (TvSessionController().isAuthenticated ) {
                listOf(showSalesAction)
            } else {
                listOf( showSalesAction, activateAction )
            }

            // Authenticated with sales enabled yields only the sales action, unauthenticated with
            // sales disabled yields only the activate action, and authenticated with sales
            // disabled yields an empty list.
            return actions.filterNotNull()
        }

        fun subscribeViewModel(): TvDialogViewModel {
            // The model is built fresh on each call, so the actions reflect the sales flag and
            // session state at that moment.
            return TvDialogViewModel(null, null, null, getActions(),
                R.layout.guidancestylist_subscribe_argument)
        }
        // endregion
    }
}
