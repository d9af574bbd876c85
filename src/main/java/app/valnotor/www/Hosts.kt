package app.valnotor.www

import android.content.Context
import android.net.Uri

import org.json.JSONArray

/**
 * Which hosts do what: host lists and the URL checks built on them.
 */
object Hosts {

    const val VALNOTOR_ORIGIN = "https://valnotor.app"

    /** Job-application sites. Subdomains included. */
    val JOB: List<String> = listOf(
        "greenhouse.io", "lever.co", "", "bamboohr.com",
        "workable.com", "smartrecruiters.com", "", "myworkday.com",
        "workday.com", "icims.com", "jobvite.com", "taleo.net", "oraclecloud.com",
        "successfactors.com", "successfactors.eu", "brassring.com", "breezy.hr", "recruitee.com",
        "teamtailor.com", "personio.de", "personio.com", "rippling.com",
        "jazzhr.com", "applytojob.com", "paylocity.com", "", "eightfold.ai",
        "phenompeople.com", "avature.net", "zohorecruit.com", "zohorecruit.in", "darwinbox.in",
        "darwinbox.com", "", "freshteam.com", "pinpointhq.com", "gohire.io",
        "homerun.co", "workforcenow.adp.com", "indeed.com", "glassdoor.com", "ziprecruiter.com",
        "monster.com", "", "wellfound.com", "", "simplyhired.com",
    )

    /** Blocked sites: social networks and advertising hosts. Subdomains included. */
    val BLOCKED: List<String> = listOf(
        "linkedin.com", "", "instagram.com", "facebook.com",
        "", "", "messenger.com", "",
        "twitter.com", "", "threads.net", "tiktok.com", "snapchat.com",
        "pinterest.com", "reddit.com", "redd.it", "discord.com", "discord.gg", "youtube.com",
        "", "whatsapp.com", "", "",
        "telegram.org", "telegram.me",
        "doubleclick.net", "googlesyndication.com", "googleadservices.com",
        "adservice.google.com", "googletagmanager.com", "google-analytics.com", "facebook.net",
        "taboola.com", "outbrain.com", "criteo.com", "criteo.net", "",
        "amazon-adsystem.com", "", "rubiconproject.com", "pubmatic.com", "openx.net",
        "media.net", "scorecardresearch.com", "quantserve.com",
    )

    /** Exact host or any subdomain: `boards.greenhouse.io` is Greenhouse. */
    private fun matches(host: String, domains: List<String>): Boolean =
        domains.any { host == it || host.endsWith(".$it") }

    fun host(url: String?): String =
        try { (Uri.parse(url ?: "").host ?: "").lowercase() } catch (_: Exception) { "" }

    fun isValnotor(url: String?): Boolean = host(url).let { it == "valnotor.app" || it.endsWith(".valnotor.app") }

    fun isJob(url: String?): Boolean = matches(host(url), JOB)

    fun isBlocked(url: String?): Boolean = matches(host(url), BLOCKED)

    /**
     * LinkedIn job pages. Leading `comm` path segments are skipped, then the
     * first remaining segment must be `jobs` or `job`.
     */
    fun isLinkedInJob(url: Uri): Boolean {
        val host = url.host?.lowercase() ?: return false
        if (host != "linkedin.com" && !host.endsWith(".linkedin.com")) return false
        val segments = url.pathSegments.map { it.lowercase() }.dropWhile { it == "comm" }
        val first = segments.firstOrNull() ?: return false
        return first == "jobs" || first == "job"
    }

    /** Google's sign-in host. */
    fun isGoogleSignIn(url: String?): Boolean = host(url) == "accounts.google.com"

    /** Origin rules for the smart-apply script: every origin. */
    fun smartApplyRules(): Set<String> = setOf("*")

    /** Origin rules limited to the Valnotor origin. No wildcard. */
    fun valnotorRules(): Set<String> = setOf(VALNOTOR_ORIGIN)

    fun isValnotorOrigin(origin: String?): Boolean =
        origin?.trimEnd(*charArrayOf()) == VALNOTOR_ORIGIN

    /** Domain list as a JSON array for use in page JS. */
    fun jsList(domains: List<String>): String = JSONArray(domains).toString()

    /** valnotor.app URL built from the site_url value; only site paths and
     *  https valnotor.app URLs are kept, anything else gives the home page. */
    fun valnotorUrl(context: Context, raw: String?): String {
        val site = context.getString(R.string.site_url).trimEnd(*charArrayOf())
        val path = (raw ?: "").trim()
        return when {
            path.startsWith("/") && !path.startsWith("//") -> site + path
            path.startsWith("https://") && isValnotor(path) -> path
            else -> "$site/"
        }
    }
}
