/*
 * Holds applicant screen state as read-only StateFlows, each backed by a private mutable flow.
 * refresh runs at construction and on demand: it loads the applicant and raises the
 * approved-dialog flag when the fetched state is "approved" and the stored last state is not.
 * Google sign-in sets loading to true before its coroutine starts, and every result branch sets it
 * back to false. Logout goes straight to the repository.
 */
package uy.dalviren.cadete.ui.applicant

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.auth.GoogleSignIn
import uy.dalviren.cadete.auth.GoogleSignInResult
import uy.dalviren.cadete.data.api.dto.ApplicationDto

class ApplicationStatusViewModel : ViewModel() {
    private val _application = MutableStateFlow<ApplicationDto?>(null)
    val application: StateFlow<ApplicationDto?> = _application
    private val _showApprovedDialog = MutableStateFlow(false)
    val showApprovedDialog: StateFlow<Boolean> = _showApprovedDialog
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading
    private val _googleAuthError = MutableStateFlow<String?>(null)
    val googleAuthError: StateFlow<String?> = _googleAuthError

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // The stored state is read before the fetch, so the check compares against it. Stored
            // "pending" with fetched "approved" shows the dialog; stored "approved" does not. On
            // failure nothing changes.
            val previousState = ServiceLocator.prefs.lastApplicationState
            ServiceLocator.applicantRepository.me().onSuccess { me ->
                _application.value = me.application
                // refresh only ever sets the flag to true; only dismissApprovedDialog sets it back
                // to false.
                if (me.application?.state == "approved" && previousState != "approved") {
                    _showApprovedDialog.value = true
                }
            }
        }
    }

    fun dismissApprovedDialog() {
        _showApprovedDialog.value = false
    }

    fun onGoogleClick(activity: Activity) {
        _loading.value = true
        // Clears the previous attempt's message so it isn't shown during a new attempt.
        _googleAuthError.value = null
        viewModelScope.launch {
            when (val result = GoogleSignIn.requestIdToken(activity)) {
                // A cancelled sign-in stops loading and shows no error.
                GoogleSignInResult.Cancelled -> {
                    _loading.value = false
                }
                GoogleSignInResult.NoAccount -> {
                    _loading.value = false
                    _googleAuthError.value = "No hay cuenta de Google en este teléfono"
                }
                GoogleSignInResult.NotConfigured -> {
                    _loading.value = false
                    _googleAuthError.value =
                        "El acceso con Google todavía no está habilitado para esta versión. Avisá a Envíos Ejemplo."
                }
                is GoogleSignInResult.Failed -> {
                    _loading.value = false
                    _googleAuthError.value = result.message
                }
                is GoogleSignInResult.Token -> {
                    // Loading stays true until the login call returns; success leaves the error
                    // null.
                    val loginResult = ServiceLocator.authRepository.loginWithGoogle(result.idToken)
                    _loading.value = false
                    loginResult.onFailure { e ->
                        _googleAuthError.value = e.message ?: "No pudimos validar la cuenta de Google"
                    }
                }
            }
        }
    }

    fun logout() {
        // Runs in viewModelScope, so it is cancelled if the ViewModel is cleared first.
        viewModelScope.launch { ServiceLocator.applicantRepository.logout() }
    }
}
