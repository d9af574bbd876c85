/*
 * Starts MainActivity under Robolectric and checks the first URL its web view loads and when the
 * splash leaves. pass moves main-thread time in 16 ms frames, so all timings are in that simulated
 * time.
 */
package app.valnotor.www

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import stubs.EndlessAnimator.Companion.pass

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun start(intent: Intent = Intent()) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    private fun loaded(intent: Intent) = shadowOf(start(intent).findViewById<WebView>(R.id.webView)).lastLoadedUrl

    private fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    @Test
    fun opensTheSiteAtTheLinkItWasGiven() {
        // No link opens the site root. A relative "url" extra resolves against the site, and a
        // site link keeps its query. Another site's link falls back to the root.
        assertEquals("https://valnotor.app/", loaded(Intent()))
        assertEquals("https://valnotor.app/jobs/42", loaded(Intent().putExtra("url", "/jobs/42")))
        assertEquals("https://valnotor.app/jobs/42?ref=mail", loaded(link("https://valnotor.app/jobs/42?ref=mail")))
        assertEquals("https://valnotor.app/", loaded(link("https://example.com/jobs/42")))
    }

    @Test
    fun splashLeavesOnceThePageIsReady() {
        val activity = start()
        val splash = activity.findViewById<View>(R.id.splash)
        assertEquals(View.VISIBLE, splash.visibility)
        pass(2_000)
        // Two seconds without onPageFinished leave the splash up.
        assertEquals(View.VISIBLE, splash.visibility)

        val webView = activity.findViewById<WebView>(R.id.webView)
        shadowOf(webView).webViewClient.onPageFinished(webView, webView.url)
        pass(1_000)
        assertEquals(View.GONE, splash.visibility)
    }

    @Test
    fun splashLeavesAtItsCapWhenThePageNeverFinishes() {
        val splash = start().findViewById<View>(R.id.splash)
        // 437 frames, 6992 ms: still up. A further 125 frames (2000 ms) pass the cap, so it lies
        // between the two.
        pass(7_000)
        assertEquals(View.VISIBLE, splash.visibility)
        pass(2_000)
        assertEquals(View.GONE, splash.visibility)
    }
}
