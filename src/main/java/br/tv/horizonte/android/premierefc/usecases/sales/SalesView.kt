/*
 * Callbacks through which SalesInteractor drives the screen: loading, errors and both success
 * outcomes.
 */
package br.tv.horizonte.android.premierefc.usecases.sales

interface SalesView {

    fun showLoading()

    fun hideLoading()

    fun displayError(message: String)

    fun displaySuccessOnSubscribing()

    fun displayAlreadyHasPermissionToProduct()

}
