package app.valnotor.www

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * The app: the site in a web view, behind the native splash.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    private lateinit var splash: SplashReveal

    // Coroutines of this activity; cancelled when it goes.
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        splash = SplashReveal(findViewById(R.id.splash))
        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = Client()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) = splash.progress(newProgress)
        }
        webView.setDownloadListener { url, userAgent, disposition, mime, _ ->
            Links.download(this, url, userAgent, disposition, mime)
        }
        webView.addJavascriptInterface(Bridge(), "ValnotorApp")

        val night = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        splash.start(dark = night == Configuration.UI_MODE_NIGHT_YES)
        // A link the app was opened with, else the one a tapped push notification carries.
        webView.loadUrl(Hosts.valnotorUrl(this, intent.dataString ?: intent.getStringExtra("url")))
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /** Where a tapped link goes; true when the web view is not to load it. */
    private fun route(url: Uri): Boolean = when (Links.kind(url)) {
        Links.Kind.IN_PAGE, Links.Kind.VALNOTOR, Links.Kind.LINKEDIN_JOB -> false
        Links.Kind.OTHER_SITE -> if (Hosts.isJob(url.toString())) false else {
            Links.openInBrowser(this, url)
            true
        }
        Links.Kind.GOOGLE_SIGN_IN -> {
            Links.googleNotice(this)
            true
        }
        Links.Kind.PHONE_APP -> {
            // An intent: link that nothing took may give an https fallback: tapped in its place.
            val fallback = Links.openInPhoneApp(this, url)
            if (fallback != null && !route(Uri.parse(fallback))) webView.loadUrl(fallback)
            true
        }
    }

    private inner class Client : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            route(request.url)

        // Blocked hosts get an empty answer; a LinkedIn job page still loads.
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            val url = request.url
            val web = url.scheme.equals("http", true) || url.scheme.equals("https", true)
            if (!web || !Hosts.isBlocked(url.toString()) || Hosts.isLinkedInJob(url)) return null
            return WebResourceResponse("text/plain", "utf-8", "".byteInputStream())
        }

        override fun onPageFinished(view: WebView, url: String?) = splash.pageReady()
    }

    /**
     * What the site can ask of the app, as `ValnotorApp` in its pages. Answers come back
     * as `{token, error}` to the page's `window.onValnotorSignIn` and
     * `window.onValnotorPushToken`, and only while the web view shows the site.
     */
    inner class Bridge {
        @JavascriptInterface
        fun signInWithGoogle(hashedNonce: String) = onSite {
            scope.launch {
                val result = GoogleSignIn.idToken(this@MainActivity, BuildConfig.GOOGLE_WEB_CLIENT_ID, hashedNonce)
                answer("onValnotorSignIn", result.token, result.error)
            }
        }

        @JavascriptInterface
        fun pushToken() = onSite { answer("onValnotorPushToken", TokenStore.read(this@MainActivity), null) }

        // The page calls in on its own thread; the web view is read on the main one.
        private fun onSite(action: () -> Unit) = runOnUiThread {
            if (Hosts.isValnotor(webView.url)) action()
        }

        // Sign-in takes a while: the page may have gone to another site by then.
        private fun answer(callback: String, token: String?, error: String?) {
            if (!Hosts.isValnotor(webView.url)) return
            val value = JSONObject().put("token", token).put("error", error)
            webView.evaluateJavascript("window.$callback && window.$callback($value)", null)
        }
    }
}
