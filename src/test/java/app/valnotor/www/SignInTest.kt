/*
 * Calls the Bridge that MainActivity registers as ValnotorApp directly, with GoogleAccounts
 * installed as the phone's credential provider. It then reads back the last JavaScript the bridge
 * ran in the web view. account and dismissed live in GoogleAccounts' companion, so they are shared
 * across tests and are reset before each one.
 */
package app.valnotor.www

import android.os.Looper
import android.util.Base64
import android.webkit.WebView

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import stubs.GoogleAccounts

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private lateinit var webView: WebView
    private lateinit var bridge: MainActivity.Bridge

    @Before
    fun start() {
        GoogleAccounts.install(RuntimeEnvironment.getApplication())
        GoogleAccounts.account = "ada@example.com"
        GoogleAccounts.dismissed = false
        webView = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById(R.id.webView)
        bridge = shadowOf(webView).getJavascriptInterface("ValnotorApp") as MainActivity.Bridge
    }

    /** What the page got back: the callback called, and its argument. */
    private fun answer(): Pair<String, JSONObject>? {
        // Runs the main-thread work still queued, where the sign-in coroutine completes and
        // answers.
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(webView).lastEvaluatedJavascript ?: return null
        // The script reads "window.NAME && window.NAME({...})". The name lies between the first
        // "window." and the first space, and the JSON between the first "(" and the final ")".
        return js.substringAfter("window.").substringBefore(" ") to JSONObject(js.substringAfter("(").dropLast(1))
    }

    @Test
    fun theSiteGetsAnIdTokenCarryingItsNonce() {
        bridge.signInWithGoogle("hashed-nonce")
        val (callback, result) = answer()!!
        assertEquals("onValnotorSignIn", callback)
        // The token is a JWT; its middle, dot-separated part is base64url JSON holding the claims.
        val claims = JSONObject(String(Base64.decode(result.getString("token").split(".")[1], Base64.URL_SAFE)))
        assertEquals("hashed-nonce", claims.getString("nonce"))
        assertEquals(BuildConfig.GOOGLE_WEB_CLIENT_ID, claims.getString("aud"))
    }

    @Test
    fun theSiteGetsWhySignInFailed() {
        GoogleAccounts.account = null
        bridge.signInWithGoogle("hashed-nonce")
        val (_, result) = answer()!!
        assertEquals("no_account", result.getString("error"))
        // JSONObject drops a key put with null, so a missing token shows up as no "token" key.
        assertEquals(false, result.has("token"))

        GoogleAccounts.account = "ada@example.com"
        GoogleAccounts.dismissed = true
        bridge.signInWithGoogle("hashed-nonce")
        assertEquals("cancelled", answer()!!.second.getString("error"))
    }

    @Test
    fun anotherSiteGetsNothing() {
        bridge.signInWithGoogle("hashed-nonce")
        // The page leaves the site before the answer comes.
        webView.loadUrl("https://example.com/")
        bridge.signInWithGoogle("hashed-nonce")
        bridge.pushToken()
        assertNull(answer())
    }

    @Test
    fun theSiteReadsThePushTokenTheServiceSaved() {
        bridge.pushToken()
        // Before the service has saved a token, the answer carries none.
        assertEquals(false, answer()!!.second.has("token"))

        Robolectric.setupService(PushService::class.java).onNewToken("push-token-1")
        bridge.pushToken()
        assertEquals("onValnotorPushToken" to "push-token-1", answer()!!.let { it.first to it.second.getString("token") })
    }
}
