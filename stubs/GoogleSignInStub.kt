/*
 * STAND-IN, used only by the tests and the start command: the Google sign-in service (Google Play
 * services' Credential Manager provider), which can't be reached here. androidx Credential Manager
 * uses the system's credential service when there is one (Robolectric offers an empty one that never
 * answers), else the provider the app's package info names (a service whose meta-data
 * "androidx.credentials.CREDENTIAL_PROVIDER_KEY" names a CredentialProvider class, as Play services'
 * does). [install] turns the system service off and puts this class there, through Robolectric's
 * service and package managers. It answers every credential request with a Google ID token for
 * [email], which the backend stand-in (BackendStub) accepts: the courier's account by default, or
 * the applicant's.
 */
package stubs

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

/** Credential provider standing in for Google's; built by Credential Manager with the app's context. */
class GoogleSignInStub(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {

    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val account = email
        executor.execute {
            if (account == null) {
                callback.onError(NoCredentialException("No Google account on this device"))
            } else {
                val credential = GoogleIdTokenCredential.Builder()
                    .setId(account)
                    .setIdToken(BackendStub.googleIdToken(account, name))
                    .setDisplayName(name)
                    .build()
                callback.onResult(GetCredentialResponse(credential))
            }
        }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("Not part of the stand-in")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        executor.execute { callback.onResult(null) }
    }

    companion object {
        /** The Google account signed in on the "device"; null = no account. */
        @Volatile var email: String? = BackendStub.COURIER_EMAIL
        @Volatile var name: String? = null

        /** Registers this provider in the app's package info, where Credential Manager looks for it. */
        fun install(context: Context, account: String? = BackendStub.COURIER_EMAIL) {
            email = account
            ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
            val service = ServiceInfo().apply {
                packageName = context.packageName
                name = GoogleSignInStub::class.java.name
                applicationInfo = context.applicationInfo
                metaData = Bundle().apply {
                    putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", GoogleSignInStub::class.java.name)
                }
            }
            shadowOf(context.packageManager).addOrUpdateService(service)
        }
    }
}
