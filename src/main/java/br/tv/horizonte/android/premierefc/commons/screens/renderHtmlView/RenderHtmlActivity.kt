/*
 * Hosts one SalesDocumentFragment that shows either the terms of use or the privacy policy.
 * Callers build the launching Intent with showTermsOfUse or showPolicies, which put an int code
 * under "type_bundle". onCreate reads that code and attaches the fragment, and onResume tells the
 * fragment which document to show. Any other code leaves the fragment without a document.
 */
package br.tv.horizonte.android.premierefc.commons.screens.renderHtmlView

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.usecases.sales.document.SalesDocumentFragment
import br.tv.horizonte.android.premierefc.usecases.sales.document.SalesDocumentType

class RenderHtmlActivity : FragmentActivity() {

    private val frag = SalesDocumentFragment()
    /**
     * -1 means no recognised document; the value is read from the intent in onCreate.
     */
    private var type: Int = -1


    companion object {

        val TERMS = 123
        val POLICIES = 321
        fun showTermsOfUse(ctx: Context): Intent {
            val i = Intent(ctx, RenderHtmlActivity::class.java)
            i.putExtra("type_bundle", TERMS)
            return i
        }

        fun showPolicies(ctx: Context): Intent {
            val i = Intent(ctx, RenderHtmlActivity::class.java)
            i.putExtra("type_bundle", POLICIES)
            return i
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_render_html)

        // A missing extra yields -1, which matches neither branch in onResume.
        type = intent.getIntExtra("type_bundle", -1)

        supportFragmentManager.beginTransaction().replace(R.id.fragment_render_html_container, frag).commit()

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, after onCreate has attached the fragment, so the document is set
        // again each time the activity returns to the foreground.
        if (type == TERMS) {
            frag.setDocument(SalesDocumentType.USE_TERMS)
        } else if (type == POLICIES) {
            frag.setDocument(SalesDocumentType.PRIVACY_POLITICS)
        }
    }
}
