/*
 * Shows a profile-editing web page in a WebView, taking the page address, a GLBID value and a
 * ProductService from the launching intent's extras. onCreate must run setupUrl first, because
 * setupCookie and loadUrl read the url and glbId fields it fills, and the cookie is set before the
 * page is requested. Both the back button and the toolbar's up arrow hand control to
 * EditProfileInteractor.finishUpdateProfileData, passing this activity. finishFlow puts the result
 * on the same intent and broadcasts it through ProxyBroadcastReceiver.
 */
package tv.com.selvoro.sessioncontroller.mobile.useCases.editProfile

import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.selvoro.globoidsdk.GloboIDManager
import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuth
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactory
import tv.com.selvoro.sessioncontroller.tools.utils.ProxyBroadcastReceiver

internal class EditProfileWebViewActivity : AppCompatActivity(), EditProfileView {

    /**
     * Created on first use, which only happens from a back or up press, after the intent is
     * available; productService is read from the extras once for each argument.
     */
    private val interactor: EditProfileInteractor by lazy {
        EditProfileInteractor(GloboIdAuth(this, GloboIDManager.getInstance()),
                              productService,
                              this,
                              ApiServiceFactory(productService))
    }

    /**
     * Stays empty if the intent carries no extras or no GLBID_KEY entry.
     */
    private var glbId: String = ""

    private var url: String = ""

    /**
     * Reads the extras again on every access instead of caching the value.
     */
    private val productService: ProductService
        get() {
            return intent.extras?.getSerializable(PRODUCT_SERVICE) as ProductService
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_web_view_edit_family)
        setupUrl()
        setupToolbar()
        setWebClient()
        setupCookie(this.glbId)
        findViewById<WebView>(R.id.webview).loadUrl(this.url)
    }

    /**
     * super is not called, so the activity stays open until the interactor finishes the flow.
     */
    override fun onBackPressed() {
        interactor.finishUpdateProfileData(this)
    }

    private fun setupUrl() {
        val extras = intent.extras
        if (extras != null) {
            this.glbId = extras.getString(GLBID, "")
            this.url = extras.getString(URL, "")
        }
    }

    private fun setupCookie(glbId: String) {
        // For example, glbId "abc" gives the cookie "GLBID=abc", and an empty glbId gives
        // "GLBID=".
        val cookieGlbId = "GLBID=$glbId"
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setCookie(this.url, cookieGlbId)
    }

    private fun setWebClient() {
        findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {
            // The progress view is hidden once a page finishes loading; nothing in this class
            // makes it visible again.
            override fun onPageFinished(view: WebView?, url: String?) {
                hideLoading()
            }
        }

        findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = null
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            interactor.finishUpdateProfileData(this)
        }
    }

    override fun showLoading() {
        findViewById<LinearLayout>(R.id.progress_webview)?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        findViewById<LinearLayout>(R.id.progress_webview)?.visibility = View.GONE
    }

    /**
     * Reuses the launching intent, so its original GLBID, URL and product service extras travel
     * with the broadcast alongside the result, and an error extra is added only when one exists.
     */
    override fun finishFlow(result: EditProfileResult, error: Throwable?) {
        intent?.putExtra("BROADCAST_RESULT", result.value)
        error?.let {
            intent?.putExtra("BROADCAST_ERROR", error)
        }
        intent.action = "BROADCAST_ACTION"
        finish()
        ProxyBroadcastReceiver.sendBroadcast(this, intent)
    }

    companion object {
        const val GLBID = "GLBID_KEY"
        const val URL = "URL_KEY"
        const val PRODUCT_SERVICE = "PRODUCT_SERVICE_KEY"
    }
}
