/*
 * Callbacks the document interactor uses to drive the screen.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.document

interface SalesDocumentView {
    fun displayDocument(text: String)
    fun showLoading()
    fun hideLoading()
}
