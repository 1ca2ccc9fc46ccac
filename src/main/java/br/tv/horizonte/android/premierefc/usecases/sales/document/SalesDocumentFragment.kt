/*
 * Shows one sales document as scrollable HTML text, with a loading indicator. onViewCreated makes
 * the text view scrollable and creates the interactor, so setDocument works only after it.
 * setDocument clears the old text, stores the type in the arguments and asks the interactor to
 * load it. The interactor answers through the SalesDocumentView methods, which look up views by id
 * and do nothing once the view is gone.
 */
package br.tv.horizonte.android.premierefc.usecases.sales.document

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.utils.setHtmlText

class SalesDocumentFragment : Fragment(), SalesDocumentView {

    private lateinit var interactor: SalesDocumentInteractor

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTextView()
        setupInteractor()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sales_contract, container, false)
    }


    fun setDocument(type: SalesDocumentType) {
        // requireView throws if called before onCreateView or after the view is destroyed, and
        // interactor is only set in onViewCreated.
        requireView().findViewById<TextView>(R.id.contract_textview).setText("")

        val extras = Bundle().apply {
            putSerializable(DOCUMENT_TYPE, type)
        }
        // Replaces any earlier arguments, so only the latest type is kept under DOCUMENT_TYPE.
        arguments = extras
        interactor.loadDataToDisplay(type)
    }

    override fun displayDocument(text: String) {
        hideLoading()
        val textView = view?.findViewById<TextView>(R.id.contract_textview) ?: return
        textView.setHtmlText(text)
    }

    override fun showLoading() {
        val layout = view?.findViewById<LinearLayout>(R.id.progressBar)
        layout?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        val layout = view?.findViewById<LinearLayout>(R.id.progressBar)
        layout?.visibility = View.GONE
    }

    private fun setupTextView() {
        val textView =  requireView().findViewById<TextView>(R.id.contract_textview)
        textView?.movementMethod = ScrollingMovementMethod()
    }

    private fun setupInteractor() {
        this.interactor = SalesDocumentInteractor(this)
    }

    companion object {
        const val DOCUMENT_TYPE = "SalesDocumentTypeKey"
    }
}
