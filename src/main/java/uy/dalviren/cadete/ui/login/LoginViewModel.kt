/*
 * Drives the login screen's state for three sign-in routes: username and password, a Google ID
 * token, and a phone number verified with a one-time code. Every action writes a LoginUiState into
 * one MutableStateFlow, which is exposed read-only. Repository calls run in viewModelScope
 * coroutines that set a loading flag before the call and clear it after. The phone route has two
 * steps and depends on call order: requestPhoneOtp stores the normalized number in fullPhone,
 * sendPhoneOtp moves to the CODE step and starts the resend countdown, and verifyPhoneOtp later
 * reuses that stored number.
 */
package uy.dalviren.cadete.ui.login

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.auth.GoogleSignIn
import uy.dalviren.cadete.auth.GoogleSignInResult
import uy.dalviren.cadete.data.repo.PhoneOtpRequestOutcome
import uy.dalviren.cadete.data.repo.PhoneOtpVerifyOutcome

class LoginViewModel : ViewModel() {

    /**
     * Most updates copy the current value so unrelated fields survive; login instead replaces the
     * whole state.
     */
    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state

    // Teléfono completo del último pedido de código; se reusa al reenviar y al verificar.
    private var fullPhone: String = ""
    /**
     * Holds the one running resend countdown, so a new countdown or backToPhoneStep can cancel it
     * before it writes again.
     */
    private var countdownJob: Job? = null

    fun login(user: String, password: String) {
        // Sin usuario o contraseña no se llama al backend.
        if (user.isBlank() || password.isBlank()) {
            // A fresh LoginUiState rather than a copy, so any Google or phone fields go back to
            // their defaults.
            _state.value = LoginUiState(error = "Ingresá usuario y contraseña")
            return
        }
        _state.value = LoginUiState(loading = true)
        viewModelScope.launch {
            val result = ServiceLocator.authRepository.login(user.trim(), password)
            // Success only clears loading. On failure it shows the exception's message, or the
            // fallback text when the Result has no message.
            _state.value = if (result.isSuccess) LoginUiState(loading = false)
            else LoginUiState(loading = false, error = result.exceptionOrNull()?.message ?: "No se pudo iniciar sesión")
        }
    }

    fun onGoogleClick(activity: Activity) {
        // Both error fields are cleared first, so a message from an earlier attempt doesn't stay
        // visible while this request runs.
        _state.value = _state.value.copy(loading = true, error = null, googleError = null)
        viewModelScope.launch {
            when (val result = GoogleSignIn.requestIdToken(activity)) {
                is GoogleSignInResult.Token -> {
                    val outcome = ServiceLocator.authRepository.loginWithGoogle(result.idToken)
                    _state.value = if (outcome.isSuccess) _state.value.copy(loading = false)
                    else _state.value.copy(
                        loading = false,
                        googleError = outcome.exceptionOrNull()?.message ?: "No pudimos validar la cuenta de Google",
                    )
                }
                // When the user cancels, the spinner stops and no error is shown.
                GoogleSignInResult.Cancelled ->
                    _state.value = _state.value.copy(loading = false)

                GoogleSignInResult.NoAccount ->
                    _state.value = _state.value.copy(loading = false, googleError = "No hay cuenta de Google en este teléfono")

                GoogleSignInResult.NotConfigured ->
                    _state.value = _state.value.copy(
                        loading = false,
                        googleError = "El acceso con Google todavía no está habilitado para esta versión. Avisá a Repartos Sur.",
                    )

                is GoogleSignInResult.Failed ->
                    _state.value = _state.value.copy(loading = false, googleError = result.message)
            }
        }
    }

    fun clearGoogleError() {
        _state.value = _state.value.copy(googleError = null)
    }

    // ── Login por teléfono (OTP) ────────────────────────────────
    // Valida el formato del teléfono y del código y maneja el countdown de reenvío.

    /** Pide el código al número ingresado. */
    fun requestPhoneOtp(rawPhone: String) {
        // On an invalid number only phoneError is set; fullPhone keeps its previous value and no
        // request is sent.
        if (!PhoneLoginFormLogic.isPhoneValid(rawPhone)) {
            _state.value = _state.value.copy(phoneError = "Ingresá un celular válido")
            return
        }
        fullPhone = PhoneLoginFormLogic.fullPhone(rawPhone)
        sendPhoneOtp()
    }

    /** Reenvía el código. No-op si todavía no venció el countdown de cooldown. */
    fun resendPhoneOtp() {
        // Resend is blocked while the cooldown is above zero. It is also blocked before any number
        // has been accepted, because fullPhone is still empty then.
        if (_state.value.resendCooldownS > 0 || fullPhone.isBlank()) return
        sendPhoneOtp()
    }

    private fun sendPhoneOtp() {
        _state.value = _state.value.copy(phoneLoading = true, phoneError = null)
        viewModelScope.launch {
            // fullPhone is read when the coroutine runs; verifyPhoneOtp later sends this same
            // field.
            when (val outcome = ServiceLocator.authRepository.requestPhoneOtp(fullPhone)) {
                is PhoneOtpRequestOutcome.Sent -> {
                    // The cooldown starts at 60 here, then startResendCountdown overwrites it with
                    // a value computed from the clock.
                    _state.value = _state.value.copy(
                        phoneLoading = false,
                        phoneStep = PhoneLoginStep.CODE,
                        resendCooldownS = 60,
                    )
                    startResendCountdown()
                }
                is PhoneOtpRequestOutcome.RateLimited ->
                    _state.value = _state.value.copy(
                        phoneLoading = false,
                        phoneError = "Demasiados intentos, probá en unos minutos",
                    )
                is PhoneOtpRequestOutcome.WhatsAppUnavailable ->
                    _state.value = _state.value.copy(
                        phoneLoading = false,
                        phoneError = "No se pudo enviar el WhatsApp, probá más tarde o ingresá con usuario",
                    )
                is PhoneOtpRequestOutcome.Error ->
                    _state.value = _state.value.copy(
                        phoneLoading = false,
                        phoneError = outcome.message,
                    )
            }
        }
    }

    /** Verifica el código ingresado. */
    fun verifyPhoneOtp(code: String) {
        // On a bad format no request is made and the spinner is left untouched.
        if (!PhoneLoginFormLogic.isCodeValid(code)) {
            _state.value = _state.value.copy(phoneError = "Ingresá el código de 6 dígitos")
            return
        }
        _state.value = _state.value.copy(phoneLoading = true, phoneError = null)
        viewModelScope.launch {
            // Uses the number from the last accepted request, not one passed in, so the code is
            // checked against the phone it was sent to.
            when (val outcome = ServiceLocator.authRepository.verifyPhoneOtp(fullPhone, code)) {
                PhoneOtpVerifyOutcome.Success ->
                    // Solo se apaga el spinner, mismo patrón que el login por usuario.
                    _state.value = _state.value.copy(phoneLoading = false)
                PhoneOtpVerifyOutcome.InvalidCode ->
                    _state.value = _state.value.copy(
                        phoneLoading = false,
                        phoneError = "Código incorrecto o vencido",
                    )
                is PhoneOtpVerifyOutcome.Error ->
                    _state.value = _state.value.copy(
                        phoneLoading = false,
                        phoneError = outcome.message,
                    )
            }
        }
    }

    /** Vuelve al paso de teléfono. */
    fun backToPhoneStep() {
        // Cancelled before the reset, because a still-running loop would write a positive cooldown
        // back after resendCooldownS is set to 0.
        countdownJob?.cancel()
        _state.value = _state.value.copy(
            phoneStep = PhoneLoginStep.PHONE,
            phoneError = null,
            resendCooldownS = 0,
        )
    }

    // El countdown se calcula desde el timestamp del pedido con
    // PhoneLoginFormLogic.remainingCooldownS y se actualiza cada 1 s.
    private fun startResendCountdown() {
        // Stops any earlier loop, so two countdowns never both write resendCooldownS.
        countdownJob?.cancel()
        // Captured once, so each tick recomputes from the elapsed wall-clock time. A delay that
        // wakes late, say after 1.2 s, doesn't build up into a slower countdown.
        val requestedAt = System.currentTimeMillis()
        countdownJob = viewModelScope.launch {
            while (true) {
                val remaining = PhoneLoginFormLogic.remainingCooldownS(requestedAt, System.currentTimeMillis())
                _state.value = _state.value.copy(resendCooldownS = remaining)
                // A value at or below zero is written before the loop breaks, so the state ends at
                // a value that lets resendPhoneOtp proceed.
                if (remaining <= 0) break
                delay(1000)
            }
        }
    }
}
