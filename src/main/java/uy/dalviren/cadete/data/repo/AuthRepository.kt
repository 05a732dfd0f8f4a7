/*
 * Signs a courier in against the backend and keeps the resulting session in SecurePrefs. Password,
 * Google ID-token and WhatsApp OTP sign-in all send the stored device id. On success they write
 * the token, courier id and courier name, then call SessionManager.setLoggedIn and
 * PushTokenManager.registerCurrentToken, in that order. Google sign-in can instead return an
 * applicant, which is stored under separate prefs keys. Logout removes remote push state before
 * clearing local prefs.
 */
package uy.dalviren.cadete.data.repo

import android.os.Build
import com.google.firebase.messaging.FirebaseMessaging
import uy.dalviren.cadete.data.api.ApiService
import uy.dalviren.cadete.data.api.SessionManager
import uy.dalviren.cadete.data.api.dto.GoogleAuthData
import uy.dalviren.cadete.data.api.dto.GoogleAuthRequestBody
import uy.dalviren.cadete.data.api.dto.LoginRequestBody
import uy.dalviren.cadete.data.api.dto.PhoneOtpErrorBody
import uy.dalviren.cadete.data.api.dto.PhoneOtpRequestBody
import uy.dalviren.cadete.data.api.dto.PhoneOtpVerifyBody
import uy.dalviren.cadete.prefs.SecurePrefs
import uy.dalviren.cadete.push.PushTokenManager
import uy.dalviren.cadete.util.AppMoshi

/**
 * Holds no session state of its own; everything lives in prefs and SessionManager.
 */
class AuthRepository(
    private val api: ApiService,
    private val prefs: SecurePrefs
) {

    suspend fun login(username: String, password: String): Result<Unit> {
        return try {
            val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
            val deviceId = prefs.getDeviceId()
            val response = api.login(LoginRequestBody(username, password, deviceId, deviceModel))
            val envelope = response.body()
            // All four checks must pass. An HTTP 200 with ok false or null data is a failure, and
            // the server's error message takes precedence over the fallback text.
            if (envelope != null && response.isSuccessful && envelope.ok && envelope.data != null) {
                // Prefs are filled before SessionManager and push registration are notified, so
                // both run with the session already stored.
                prefs.token = envelope.data.token
                prefs.courierId = envelope.data.courier.id
                prefs.courierName = envelope.data.courier.name
                SessionManager.setLoggedIn()
                PushTokenManager.registerCurrentToken()
                Result.success(Unit)
            } else {
                Result.failure(Exception(envelope?.error?.message ?: "Usuario o contraseña incorrectos"))
            }
        } catch (e: Exception) {
            // Network and parsing errors come back as a failed Result instead of being thrown to
            // the caller.
            Result.failure(e)
        }
    }

    suspend fun loginWithGoogle(idToken: String): Result<GoogleAuthData> {
        return try {
            val response = api.googleAuth(
                GoogleAuthRequestBody(
                    idToken = idToken,
                    deviceId = prefs.getDeviceId(),
                    deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
                )
            )
            val envelope = response.body()
            val data = envelope?.data
            if (envelope?.ok == true && response.isSuccessful && data != null) {
                // For "courier", the session is stored only when both token and courier are
                // present. Any other kind leaves prefs untouched. In every case data is returned
                // as success, so the caller must branch on kind.
                when (data.kind) {
                    "courier" -> {
                        val token = data.token
                        val courier = data.courier
                        if (token != null && courier != null) {
                            prefs.token = token
                            prefs.courierId = courier.id
                            prefs.courierName = courier.name
                            SessionManager.setLoggedIn()
                            PushTokenManager.registerCurrentToken()
                        }
                    }
                    "applicant" -> {
                        // Nullable applicant fields are written as they are, so a null replaces
                        // any previously stored value.
                        prefs.applicantToken = data.applicantToken
                        prefs.applicantName = data.google?.name
                        prefs.applicantEmail = data.google?.email
                        prefs.lastApplicationState = data.application?.state
                        SessionManager.setApplicant()
                    }
                }
                Result.success(data)
            } else {
                Result.failure(Exception(envelope?.error?.message ?: "No pudimos validar la cuenta de Google"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** Solicita código OTP por WhatsApp. */
    suspend fun requestPhoneOtp(phone: String): PhoneOtpRequestOutcome {
        return try {
            val response = api.phoneOtpRequest(
                PhoneOtpRequestBody(phone = phone, deviceId = prefs.getDeviceId())
            )
            // Sending counts only when data.sent is true. A 2xx response without it falls through
            // to the status checks below.
            if (response.isSuccessful && response.body()?.data?.sent == true) {
                PhoneOtpRequestOutcome.Sent
            } else {
                when {
                    // For example, a 400 matches neither 429 nor 503, so the message is taken from
                    // the error body or the fallback text.
                    response.code() == 429 -> PhoneOtpRequestOutcome.RateLimited
                    response.code() == 503 -> PhoneOtpRequestOutcome.WhatsAppUnavailable
                    else -> {
                        // errorBody() is read only here, once per response.
                        val msg = parsePhoneOtpErrorMessage(response.errorBody()?.string())
                        PhoneOtpRequestOutcome.Error(msg ?: "No se pudo enviar el código")
                    }
                }
            }
        } catch (e: Exception) {
            PhoneOtpRequestOutcome.Error(e.message ?: "No se pudo enviar el código")
        }
    }

    /** Verifica código OTP. Si OK, persiste sesión (mismo contrato que login). */
    suspend fun verifyPhoneOtp(phone: String, code: String): PhoneOtpVerifyOutcome {
        return try {
            val response = api.phoneOtpVerify(
                PhoneOtpVerifyBody(
                    phone = phone,
                    code = code,
                    deviceId = prefs.getDeviceId()
                )
            )
            val envelope = response.body()
            // Success stores the session exactly as login does.
            if (response.isSuccessful && envelope?.ok == true && envelope.data != null) {
                prefs.token = envelope.data.token
                prefs.courierId = envelope.data.courier.id
                prefs.courierName = envelope.data.courier.name
                SessionManager.setLoggedIn()
                PushTokenManager.registerCurrentToken()
                PhoneOtpVerifyOutcome.Success
            } else if (response.code() == 401) {
                PhoneOtpVerifyOutcome.InvalidCode
            } else {
                val msg = parsePhoneOtpErrorMessage(response.errorBody()?.string())
                PhoneOtpVerifyOutcome.Error(msg ?: "No se pudo verificar el código")
            }
        } catch (e: Exception) {
            PhoneOtpVerifyOutcome.Error(e.message ?: "No se pudo verificar el código")
        }
    }

    /**
     * Decodes an error body with the shared Moshi instance. Null input, malformed JSON, or a
     * missing error or message all give null, which lets callers substitute their own text.
     */
    private fun parsePhoneOtpErrorMessage(raw: String?): String? {
        if (raw == null) return null
        return try {
            AppMoshi.instance
                .adapter(PhoneOtpErrorBody::class.java)
                .fromJson(raw)
                ?.error
                ?.message
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Logout robusto: borra el pushToken en el backend y el token de FCM antes de limpiar
     * la sesión local. Si alguno de los pasos remotos falla (offline, 401, etc.) seguimos
     * con el logout local igual.
     */
    suspend fun logout() {
        // The backend push token is deleted first, while the session token is still stored. Each
        // remote step has its own try, so one failure does not skip the next.
        try { api.deletePushToken() } catch (_: Exception) { /* offline o 401 — limpiamos local igual */ }
        try { FirebaseMessaging.getInstance().deleteToken() } catch (_: Exception) {}
        try { api.logout() } catch (_: Exception) {}
        // Local clearing runs whatever the remote steps did.
        prefs.clearSession()
        prefs.clearPushRegistration()
        SessionManager.setLoggedOut()
    }

    /**
     * Only the presence of a courier token counts. Its validity is not checked, and an applicant
     * token does not make this true.
     */
    fun isLoggedIn(): Boolean = prefs.token != null
}
