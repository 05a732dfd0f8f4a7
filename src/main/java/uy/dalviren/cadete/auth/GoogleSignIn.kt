/*
 * Requests a Google ID token through Credential Manager with a Sign in with Google option and
 * returns the outcome as a GoogleSignInResult for the caller to branch on. requestIdToken builds
 * the request, runs the suspending getCredential call against the given activity, and parses the
 * returned credential data. Retrieval exceptions go to mapError, which sorts them first by
 * exception type and then by message text.
 */
package uy.dalviren.cadete.auth

import android.app.Activity
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException

/**
 * Obtiene el ID token de Google Sign-In para enviarlo al backend.
 *
 * Usa Credential Manager + Sign in with Google.
 */
object GoogleSignIn {
    suspend fun requestIdToken(activity: Activity): GoogleSignInResult {
        return try {
            val option = GetSignInWithGoogleOption.Builder("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com").build()
            val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
            val result = CredentialManager.create(activity).getCredential(activity, request)
            // The inner try keeps a credential that was returned but can't be parsed as a Google
            // ID token (Failed) apart from retrieval errors, which reach the outer catch.
            try {
                val cred = GoogleIdTokenCredential.createFrom(result.credential.data)
                GoogleSignInResult.Token(cred.idToken)
            } catch (e: GoogleIdTokenParsingException) {
                GoogleSignInResult.Failed("No se pudo leer la credencial de Google")
            }
        } catch (e: GetCredentialException) {
            mapError(e)
        }
    }

    fun mapError(e: GetCredentialException): GoogleSignInResult {
        val msg = e.message
        // Typed checks run before the message match, so a cancellation whose message mentions
        // DEVELOPER_ERROR still yields Cancelled; a null message skips the text match and gets the
        // default Failed text.
        return when {
            e is GetCredentialCancellationException -> GoogleSignInResult.Cancelled
            e is NoCredentialException -> GoogleSignInResult.NoAccount
            e is GetCredentialProviderConfigurationException ->
                GoogleSignInResult.NotConfigured
            // DEVELOPER_ERROR / código 28444: la app no está configurada para Google Sign-In.
            msg != null && (msg.contains("DEVELOPER_ERROR") || msg.contains("28444")) -> GoogleSignInResult.NotConfigured
            else -> GoogleSignInResult.Failed(msg ?: "No se pudo iniciar sesión con Google")
        }
    }

    const val NO_ACCOUNT_MESSAGE = "No hay cuenta de Google en este teléfono"

    const val NOT_CONFIGURED_MESSAGE = "El acceso con Google todavía no está habilitado para esta versión. Avisá a Logística Ejemplo."
}
