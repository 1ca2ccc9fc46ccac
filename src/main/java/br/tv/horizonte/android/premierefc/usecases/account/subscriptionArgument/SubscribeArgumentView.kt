package br.tv.horizonte.android.premierefc.usecases.account.subscriptionArgument

/**
 * Contract the interactor drives. All its calls are optional, through a weak reference.
 */
interface SubscribeArgumentView {
    // region Loading View
    fun showLoading()
    fun hideLoading()
    // endregion

    // region Diplay
    fun displayPriceOfProduct(price: String)
    fun displayProductSubscription()
    /**
     * code is null when no error code is available.
     */
    fun displayError(error: String, code: Int?)
    // endregion

    // region Show/Hide
    fun showPromotionalPrice()
    fun hidePromotionalPrice()
    // endregion
}
