package app.valnotor.www

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

/**
 * Deciding what a tapped link is, and opening it.
 */
object Links {

    enum class Kind {
        /** blob:, data:, about: and javascript: links, and links with no scheme. */
        IN_PAGE,

        /** The Valnotor site. */
        VALNOTOR,

        /** Any other http(s) site. */
        OTHER_SITE,

        LINKEDIN_JOB,

        GOOGLE_SIGN_IN,

        /** mailto:, tel:, custom schemes: hand to whatever the phone has. */
        PHONE_APP,
    }

    fun kind(url: Uri): Kind {
        val scheme = url.scheme?.lowercase() ?: return Kind.IN_PAGE
        if (scheme == "blob" || scheme == "data" || scheme == "about" || scheme == "javascript") {
            return Kind.IN_PAGE
        }
        if (scheme != "http" && scheme != "https") return Kind.PHONE_APP

        val s = url.toString()
        return when {
            Hosts.isValnotor(s) -> Kind.VALNOTOR
            Hosts.isLinkedInJob(url) -> Kind.LINKEDIN_JOB
            Hosts.isGoogleSignIn(s) -> Kind.GOOGLE_SIGN_IN
            else -> Kind.OTHER_SITE
        }
    }

    /**
     * Opens the link in a browser. If there is no browser, nothing happens.
     */
    fun openInBrowser(context: Context, url: Uri) {
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, url).addCategory(Intent.CATEGORY_BROWSABLE),
            )
        } catch (_: ActivityNotFoundException) {
            // No browser to open it in.
        }
    }

    /**
     * Hand a link to the phone instead of the web view: a mailto to the mail
     * app, tel to the dialer, anything else to whatever claims it. If nothing
     * can take it, nothing happens.
     *
     * For an `intent:` URL that no app could take, returns its
     * `browser_fallback_url` when that is an https link; otherwise null.
     */
    fun openInPhoneApp(context: Context, url: Uri): String? {
        if (url.scheme.equals("intent", ignoreCase = true)) {
            val intent = try {
                Intent.parseUri(url.toString(), Intent.URI_INTENT_SCHEME)
            } catch (e: Exception) {
                return null
            }
            // Only browsable targets, and no explicit component or selector
            // taken from the page.
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null
            try {
                context.startActivity(intent)
                return null
            } catch (e: Exception) {
                return intent.getStringExtra("browser_fallback_url")
                    ?.takeIf { it.startsWith("https://") }
            }
        }
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, url))
        } catch (_: Exception) {
            // Nothing on the phone can take it.
        }
        return null
    }

    /**
     * Shows the Google sign-in notice with an OK button.
     */
    fun googleNotice(context: Context) {
        AlertDialog.Builder(context)
            .setMessage(R.string.google_notice)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Hand a download to the DownloadManager, passing the page's cookies and
     * user agent. Only http and https URLs are accepted.
     */
    fun download(context: Context, url: String, userAgent: String?, disposition: String?, mime: String?) {
        if (!url.startsWith("https://") && !url.startsWith("http://")) {
            Toast.makeText(context, R.string.download_unsupported, Toast.LENGTH_LONG).show()
            return
        }

        val name = URLUtil.guessFileName(url, disposition, mime)
        try {
            val request = DownloadManager.Request(Uri.parse(url))
            if (!mime.isNullOrBlank()) request.setMimeType(mime)
            CookieManager.getInstance().getCookie(url)?.let { request.addRequestHeader("Cookie", it) }
            if (!userAgent.isNullOrBlank()) request.addRequestHeader("User-Agent", userAgent)
            request.setTitle(name)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
            } else {
                request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name)
            }
            context.getSystemService(DownloadManager::class.java).enqueue(request)
            Toast.makeText(context, context.getString(R.string.download_started, name), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(context, R.string.download_unsupported, Toast.LENGTH_LONG).show()
        }
    }
}
