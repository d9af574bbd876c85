package app.valnotor.www

import android.app.Activity
import android.util.Log

import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException
import androidx.credentials.exceptions.NoCredentialException

import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

/**
 * Signs the user in with Google through Credential Manager and gives back a
 * Google ID token.
 */
object GoogleSignIn {

    /** What came back: a token, or `error` as a short code or message. */
    data class Result(val token: String?, val error: String?)

    private const val TAG = "ValnotorAuth"

    /**
     * Opens the account sheet and asks for an ID token, falling back to the
     * Sign in with Google flow when the sheet has no account to offer.
     *
     * `setServerClientId` takes the web client id.
     */
    suspend fun idToken(activity: Activity, webClientId: String, hashedNonce: String): Result {
        val credentialManager = CredentialManager.create(activity)

        val option = GetGoogleIdOption.Builder()
            .setServerClientId(webClientId)
            .setFilterByAuthorizedAccounts(false)
            .setAutoSelectEnabled(false)
            .setNonce(hashedNonce)
            .build()

        try {
            val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
            return read(credentialManager.getCredential(activity, request))
        } catch (e: NoCredentialException) {
            // The account sheet had nothing to show; try the Sign in with
            // Google button flow instead.
            Log.w(TAG, "Account sheet had nothing to show: ${e.message}")
        } catch (e: GetCredentialException) {
            return fail(e)
        }

        val button = GetSignInWithGoogleOption.Builder(webClientId)
            .setNonce(hashedNonce)
            .build()
        return try {
            val request = GetCredentialRequest.Builder().addCredentialOption(button).build()
            read(credentialManager.getCredential(activity, request))
        } catch (e: GetCredentialException) {
            fail(e)
        }
    }

    private fun read(response: GetCredentialResponse): Result {
        val credential = response.credential
        if (credential is CustomCredential &&
            credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) {
            return try {
                Result(token = GoogleIdTokenCredential.createFrom(credential.data).idToken, error = null)
            } catch (e: Exception) {
                Result(token = null, error = "unavailable")
            }
        }
        return Result(token = null, error = "unavailable")
    }

    private fun fail(e: GetCredentialException): Result {
        Log.w(TAG, "Google sign-in failed: ${e.type}: ${e.message}")
        val code = when (e) {
            is GetCredentialCancellationException -> "cancelled"
            is NoCredentialException -> "no_account"
            is GetCredentialProviderConfigurationException -> "unavailable"
            else -> e.message?.take(200) ?: "unavailable"
        }
        return Result(token = null, error = code)
    }
}
