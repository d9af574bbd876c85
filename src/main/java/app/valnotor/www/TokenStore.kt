/*
 * Saves one token string in private shared preferences and reads it back, returning null until a
 * token has been saved.
 */
package app.valnotor.www

import android.content.Context

// Persists the FCM push token.
object TokenStore {
    private const val PREFS = "valnotor_push"
    private const val KEY = "fcm_token"

    fun save(context: Context, token: String) {
        // apply writes to disk asynchronously, but the in-memory value updates at once, so read
        // sees it straight away.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY, token).apply()
    }

    fun read(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
}
