/*
 * Builds the single Account row of the main leanback screen and routes card clicks to account
 * screens. onCreate builds the cards from the session's authentication state, wraps them in one
 * ListRow and notifies the listener. onResume rebuilds the row and notifies the listener again
 * only when that state has changed since the last check. Clicks map each card type to an Intent,
 * mostly from the AccountDialogActivity factories, and start it.
 */
package br.tv.horizonte.android.premierefc.usecases.account

import android.content.Context
import android.content.Intent

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Row

import br.tv.horizonte.android.premierefc.PremiereApplication
import br.tv.horizonte.android.premierefc.commons.analytics.LoginSource
import br.tv.horizonte.android.premierefc.commons.screens.renderHtmlView.RenderHtmlActivity
import br.tv.horizonte.android.premierefc.main.MainSectionDataController
import br.tv.horizonte.android.premierefc.main.MainSectionDataListener
import br.tv.horizonte.android.premierefc.usecases.account.cardView.AccountCardType
import br.tv.horizonte.android.premierefc.usecases.account.cardView.AccountCardViewModel
import br.tv.horizonte.android.premierefc.usecases.account.cardView.AccountCardViewPresenter

import tv.com.selvoro.sessioncontroller.tv.TvSessionController

class AccountMainSectionController(override val listener: MainSectionDataListener) :
    MainSectionDataController {

    companion object {
        private const val ACCOUNT_ID = 800L
    }

    override var rows: List<Row> = emptyList()
    /**
     * This is null until the first check, so the first setupAccountItems call always builds the
     * list.
     */
    private var lastAuthenticatedState: Boolean? = null
    private var accountItems: List<AccountCardViewModel> = emptyList()

    override fun onCreate() {
        setupAccountItems()
        setupRows()
        listener.readyToDisplayData(this)
    }

    override fun respondToClickedEvent(context: Context, row: Row, itemClicked: Any) {
        // Clicks on anything other than an account card are ignored.
        val itemAccount = itemClicked as? AccountCardViewModel ?: return
        displayActionForItem(itemAccount, context)
    }

    override fun onResume() {
        // The old value is captured before setupAccountItems overwrites the field, so a login or
        // logout made while paused is detected. For example, false at create and true on resume
        // leads to rebuilt rows and a listener call.
        val lastAuthenticatedState = this.lastAuthenticatedState
        setupAccountItems()
        if (lastAuthenticatedState != this.lastAuthenticatedState) {
            setupRows()
            listener.readyToDisplayData(this)
        }
    }

    private fun displayActionForItem(item: AccountCardViewModel, context: Context) {
        // The when is used as an expression with no else, so every new AccountCardType value needs
        // a branch here.
        val intent = when (item.type) {
            AccountCardType.logout -> AccountDialogActivity.logoutIntent(context)
            AccountCardType.activate -> AccountDialogActivity.loginIntent(context, null, LoginSource.Account)
            AccountCardType.help -> AccountDialogActivity.helpIntent(context)
            AccountCardType.profile -> AccountDialogActivity.profileIntent(context)
            AccountCardType.termsOfUse -> RenderHtmlActivity.showTermsOfUse(context)
            AccountCardType.subscribe -> AccountDialogActivity.subscribeIntent(context)
            AccountCardType.politics -> AccountDialogActivity.politicsIntent(context)
        }
        context.startActivity(intent)
    }

    private fun setupAccountItems() {
        val isAuthenticated = TvSessionController().isAuthenticated
        // When the state is unchanged, this returns early and leaves accountItems as they were.
        if (isAuthenticated == lastAuthenticatedState) return
        lastAuthenticatedState = isAuthenticated
        accountItems = if (isAuthenticated) {
            listOf(
                AccountCardViewModel.profileCard(),
                AccountCardViewModel.logoutCard(),
                AccountCardViewModel.helpCard(),
                AccountCardViewModel.termsOfUseCard(),
                AccountCardViewModel.policyCard()
            )
        } else {
            listOf(
                AccountCardViewModel.loginCard(),
                if (PremiereApplication.salesIsEnabled) AccountCardViewModel.subscribeCard() else null,
                AccountCardViewModel.helpCard(),
                AccountCardViewModel.termsOfUseCard(),
                AccountCardViewModel.policyCard()
            ).filterNotNull()
        }
    }

    private fun setupRows() {
        val adapter = ArrayObjectAdapter(AccountCardViewPresenter())
        accountItems.forEach { adapter.add(it) }
        // rows always holds exactly one ListRow under the fixed ACCOUNT_ID header.
        rows = listOf(ListRow(HeaderItem(ACCOUNT_ID, "Conta"), adapter))
    }

}
