package stubs

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.CancellationSignal
import android.util.Base64

import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.ClearCredentialUnsupportedException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException

import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

import java.util.concurrent.Executor

/**
 * Stand-in for Google's account service on the phone (Play services' credential provider),
 * which is not here. androidx.credentials finds it as it finds that one where the platform has
 * no credential service: a service of the app whose meta-data names the provider class
 * ([install]). It answers a Google ID option or a Sign in with Google option with an ID token
 * for the account it holds, made from the request (its client id and nonce); the token is not
 * signed. With no account it answers as a phone with none does, and a sheet that the user
 * dismissed as cancelled.
 */
class GoogleAccounts(@Suppress("unused") private val context: Context) : CredentialProvider {

    companion object {
        /** The Google account on the phone; null for none. */
        var account: String? = "ada@example.com"

        /** Whether the user dismisses the account sheet. */
        var dismissed = false

        /**
         * Puts the provider where Play services would have it on a phone, and takes away the
         * platform's credential service, which Robolectric's SDK 35 has but can't answer:
         * androidx.credentials then falls back to the provider that the app's services name.
         */
        fun install(context: Context) {
            ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
            val info = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
            info.services = (info.services ?: emptyArray()) + ServiceInfo().apply {
                applicationInfo = info.applicationInfo
                packageName = context.packageName
                name = GoogleAccounts::class.java.name
                metaData = Bundle().apply {
                    putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", GoogleAccounts::class.java.name)
                }
            }
        }
    }

    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val asked = request.credentialOptions.firstNotNullOfOrNull {
            when (it) {
                is GetGoogleIdOption -> it.serverClientId to it.nonce
                is GetSignInWithGoogleOption -> it.serverClientId to it.nonce
                else -> null
            }
        }
        val account = account
        executor.execute {
            when {
                dismissed -> callback.onError(GetCredentialCancellationException("The user closed the sheet."))
                asked == null || account == null -> callback.onError(NoCredentialException("No Google account."))
                else -> callback.onResult(GetCredentialResponse(
                    GoogleIdTokenCredential.Builder()
                        .setId(account)
                        .setIdToken(idToken(account, asked.first, asked.second))
                        .build(),
                ))
            }
        }
    }

    /** An unsigned JWT: Google's own token carries these claims. */
    private fun idToken(account: String, clientId: String, nonce: String?): String {
        val now = System.currentTimeMillis() / 1000
        val claims = JSONObject()
            .put("iss", "https://accounts.google.com")
            .put("aud", clientId)
            .put("sub", account.hashCode().toUInt().toString())
            .put("email", account)
            .put("nonce", nonce)
            .put("iat", now)
            .put("exp", now + 3600)
        return listOf(JSONObject().put("alg", "none").put("typ", "JWT"), claims, "")
            .joinToString(".") { encode(it.toString()) }
    }

    private fun encode(text: String) =
        Base64.encodeToString(text.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = executor.execute { callback.onError(CreateCredentialUnsupportedException()) }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = executor.execute { callback.onError(ClearCredentialUnsupportedException()) }
}
