package stubs

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView

import app.valnotor.www.MainActivity
import app.valnotor.www.R

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Stand-in for the phone: starts the app in Robolectric, the host here, and prints what the
 * screen shows. `mvn -q test -Dtest=Start [-Dlink=LINK]`: LINK is the link the app is opened
 * with. There is no network: the page is reported ready by hand, as the web view would.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        GoogleAccounts.install(RuntimeEnvironment.getApplication())
        val link = System.getProperty("link").orEmpty()
        val intent = if (link.isEmpty()) Intent(Intent.ACTION_MAIN) else Intent(Intent.ACTION_VIEW, Uri.parse(link))
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        val splash = activity.findViewById<View>(R.id.splash)
        fun show(moment: String) = println(
            "$moment: web view at ${webView.url}, splash ${if (splash.visibility == View.VISIBLE) "up" else "gone"}",
        )

        show("Started")
        EndlessAnimator.pass(1_000)
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        shadowOf(webView).webViewClient.onPageFinished(webView, webView.url)
        show("Page ready")
        EndlessAnimator.pass(1_000)
        show("A second later")
    }
}
