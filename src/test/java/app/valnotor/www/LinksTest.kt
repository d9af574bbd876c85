/*
 * Drives MainActivity's web view client and download listener, plus the Links and Hosts helpers,
 * under Robolectric, and checks where each kind of link ends up. tap hands a made-up request to
 * shouldOverrideUrlLoading, whose true means the activity dealt with the link itself. started then
 * reveals whether anything was launched outside the web view. JUnit makes a new instance for each
 * test, so every test gets its own activity, web view and client.
 */
package app.valnotor.www

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LinksTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = activity.findViewById<WebView>(R.id.webView)
    private val client = shadowOf(webView).webViewClient

    /**
     * Only getUrl is read by route and shouldInterceptRequest; the other answers just fill in the
     * interface.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** True when the web view is not to load the link. */
    private fun tap(url: String) = client.shouldOverrideUrlLoading(webView, request(url))

    /**
     * Each call takes the oldest launch not yet taken, so null means nothing has left the app
     * since.
     */
    private fun started() = shadowOf(activity).nextStartedActivity

    @Test
    fun jobSitesStayInTheAppAndOtherSitesGoToTheBrowser() {
        assertFalse(tap("https://valnotor.app/jobs"))
        assertFalse(tap("https://boards.greenhouse.io/acme/jobs/1"))
        assertFalse(tap("https://www.linkedin.com/comm/jobs/view/1"))
        // All three job links loaded in place and launched nothing.
        assertNull(started())

        // A site that is neither the app's nor a job board is handed to the browser as a browsable
        // VIEW intent.
        assertTrue(tap("https://example.com/news"))
        val browser = started()
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://example.com/news", browser.dataString)
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE))
    }

    @Test
    fun googleSignInPageShowsTheNoticeInstead() {
        assertTrue(tap("https://accounts.google.com/o/oauth2/auth"))
        // The notice shows in a dialog, with its text in the standard message view.
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(activity.getString(R.string.google_notice), message.text.toString())
    }

    @Test
    fun phoneLinksGoToThePhoneAndAnIntentFallbackIsTapped() {
        // mailto is a phone-app link: route answers true and launches it with the same data.
        assertTrue(tap("mailto:jobs@example.com"))
        assertEquals("mailto:jobs@example.com", started().dataString)

        // No app takes the intent: its https fallback, a job site, opens in the app.
        shadowOf(activity.application).checkActivities(true)
        val fallback = "https://jobs.lever.co/acme/1"
        // The fallback goes in encoded; the web view must load it decoded.
        assertTrue(tap("intent://open#Intent;scheme=acme;S.browser_fallback_url=${Uri.encode(fallback)};end"))
        assertEquals(fallback, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun blockedHostsGetAnEmptyAnswer() {
        fun intercept(url: String) = client.shouldInterceptRequest(webView, request(url))
        // A read of -1 means the empty answer for the ad host has no bytes.
        assertEquals(-1, intercept("https://securepubads.g.doubleclick.net/tag.js")!!.data.read())
        // A LinkedIn feed page is blocked, so it gets an answer, while a LinkedIn job page loads
        // as usual (null).
        assertNotNull(intercept("https://www.linkedin.com/feed"))
        assertNull(intercept("https://www.linkedin.com/jobs/view/1"))
        assertNull(intercept("https://valnotor.app/app.js"))
        // A data: URL is not http or https, so it is passed through before any host check.
        assertNull(intercept("data:text/plain,hi"))
    }

    @Test
    fun downloadsGoToTheDownloadManager() {
        val listener = shadowOf(webView).downloadListener
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))

        // The first attempt is expected to queue one request carrying the page's user agent, and
        // to toast the file name taken from the disposition.
        listener.onDownloadStart("https://valnotor.app/files/cv.pdf", "Agent", "attachment; filename=cv.pdf", "application/pdf", 10)
        assertEquals(1, downloads.requestCount)
        assertTrue(shadowOf(downloads.getRequest(0)).requestHeaders.any { it.first == "User-Agent" && it.second == "Agent" })
        assertEquals(activity.getString(R.string.download_started, "cv.pdf"), ShadowToast.getTextOfLatestToast())

        // A blob: URL with no disposition queues nothing; the count stays at 1.
        listener.onDownloadStart("blob:https://valnotor.app/1", "Agent", null, "application/pdf", 10)
        assertEquals(1, downloads.requestCount)
        assertEquals(activity.getString(R.string.download_unsupported), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun kindOfALink() {
        fun kind(url: String) = Links.kind(Uri.parse(url))
        assertEquals(Links.Kind.IN_PAGE, kind("/jobs"))
        assertEquals(Links.Kind.IN_PAGE, kind("blob:https://valnotor.app/1"))
        // The scheme matches whatever its case.
        assertEquals(Links.Kind.IN_PAGE, kind("JavaScript:void(0)"))
        assertEquals(Links.Kind.VALNOTOR, kind("https://www.valnotor.app/"))
        assertEquals(Links.Kind.LINKEDIN_JOB, kind("https://linkedin.com/jobs/view/1"))
        assertEquals(Links.Kind.OTHER_SITE, kind("https://www.linkedin.com/feed"))
        assertEquals(Links.Kind.GOOGLE_SIGN_IN, kind("https://accounts.google.com/"))
        // A host that only begins with valnotor.app is another site.
        assertEquals(Links.Kind.OTHER_SITE, kind("http://valnotor.app.example.com/"))
        assertEquals(Links.Kind.PHONE_APP, kind("tel:+15550100"))
    }

    @Test
    fun hostsMatchThemselvesAndTheirSubdomainsOnly() {
        // Matching works on whole host labels: a bare or sub-domain host matches, a longer name or
        // a longer suffix does not.
        assertTrue(Hosts.isJob("https://greenhouse.io/"))
        assertTrue(Hosts.isJob("https://boards.greenhouse.io/acme"))
        assertFalse(Hosts.isJob("https://notgreenhouse.io/"))
        assertFalse(Hosts.isJob("https://greenhouse.io.example.com/"))
        assertTrue(Hosts.isBlocked("https://M.Facebook.com/page"))
        assertFalse(Hosts.isBlocked("https://valnotor.app/"))
    }

    @Test
    fun linkedInJobPagesSkipLeadingCommSegments() {
        fun job(url: String) = Hosts.isLinkedInJob(Uri.parse(url))
        // Any number of leading comm segments are skipped, and the next one must then be jobs or
        // job. comm/feed/jobs fails because feed comes first, and a bare comm leaves nothing to
        // check.
        assertTrue(job("https://www.linkedin.com/comm/comm/jobs/view/1"))
        assertTrue(job("https://linkedin.com/job/1"))
        assertFalse(job("https://www.linkedin.com/comm/feed/jobs"))
        assertFalse(job("https://www.linkedin.com/comm"))
        assertFalse(job("https://linkedin.com.example.com/jobs"))
    }
}
