/*
 * Loads the text for a SalesDocumentType and pushes it to a SalesDocumentView. Each request shows
 * loading first. In the client callback it then displays either the fetched text or a fixed
 * Portuguese error message, and hides loading. The contract takes two calls in sequence, a product
 * lookup and then the contract fetch. Each of the two legal texts comes from a single
 * LegalInfoClient call.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.document

import br.tv.horizonte.android.premierefc.commons.api.legalInfo.LegalInfoClient
import java.lang.ref.WeakReference
import tv.com.selvoro.commons.api.contract.ProductContractApiClient
import tv.com.selvoro.commons.api.products.ProductListApiClient

class SalesDocumentInteractor(view: SalesDocumentView) {

    /**
     * Held weakly so a pending request does not keep the view alive; each callback re-reads it and
     * skips the view calls once it is cleared.
     */
    private val view: WeakReference<SalesDocumentView> = WeakReference(view)

    fun loadDataToDisplay(type: SalesDocumentType) {

        when (type) {
            SalesDocumentType.CONTRACT -> requestContract()
            SalesDocumentType.USE_TERMS -> requestUseTerms()
            SalesDocumentType.PRIVACY_POLITICS -> requestPrivacyPolitics()
        }

    }

    private fun requestContract() {
        val view = view.get()
        view?.showLoading()
        // The contract request depends on the product lookup. With no model or no produto, no
        // contract request is made and the view receives the contract error message instead.
        ProductListApiClient().requestProduct(null) { model, _, _ ->
            if (model?.produto == null) {
                this.view.get()?.displayDocument("Não foi possível obter o contrato")
                this.view.get()?.hideLoading()
            }
            model?.produto?.let {
                ProductContractApiClient().getContract(it) { contract, error ->
                    this.view.get()?.displayDocument(contract ?: "Não foi possível obter o contrato")
                    this.view.get()?.hideLoading()
                }
            }
        }
    }

    private fun requestUseTerms() {
        val view = view.get()
        view?.showLoading()
        // The shown text is the response's contract field, the same field read for the privacy
        // policy; a null info falls back to the error message.
        LegalInfoClient().getTermsOfUse { info, error ->
            this.view.get()?.displayDocument(info?.contract ?: "Não foi possível obter o termo de uso")
            this.view.get()?.hideLoading()
        }
    }

    private fun requestPrivacyPolitics() {
        val view = view.get()
        view?.showLoading()
        LegalInfoClient().getPrivacyPolitics { info, error ->
            this.view.get()?.displayDocument(info?.contract ?: "Não foi possível obter as políticas de privacidade")
            this.view.get()?.hideLoading()
        }
    }

}
