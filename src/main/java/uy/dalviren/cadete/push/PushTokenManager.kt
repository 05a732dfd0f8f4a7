/*
 * Fetches the FCM token and, only while a courier session token exists, hands it to
 * PushTokenScheduler for registration. A status code and a timestamp are recorded in SecurePrefs
 * along the way. registerCurrentToken checks Play Services, marks the status pending, optionally
 * forgets the last registration, then asks Firebase for the token asynchronously. The messaging
 * service also calls onTokenAvailable directly when a new token arrives. ServiceLocator must be
 * initialized before either entry point.
 */
package uy.dalviren.cadete.push

import android.util.Log
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import uy.dalviren.cadete.ServiceLocator

/**
 * Obtiene el token FCM y, si hay sesión iniciada, encola su registro. Guarda
 * en cada paso el estado del registro de notificaciones.
 */
object PushTokenManager {
    private const val TAG = "PushTokenManager"

    fun registerCurrentToken(force: Boolean = false) {
        val prefs = ServiceLocator.prefs
        val availability = GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(ServiceLocator.requireContext())
        // Any result other than SUCCESS records "sin_play_services: " plus that code and returns
        // without requesting a token.
        if (availability != ConnectionResult.SUCCESS) {
            setStatus(PushStatus.sinPlayServices(availability))
            return
        }

        setStatus(PushStatus.PENDIENTE)

        if (force) {
            prefs.clearPushRegistration()
        }

        try {
            // The listeners run later; after a successful scheduling the status stays "pendiente"
            // here.
            FirebaseMessaging.getInstance().token
                .addOnSuccessListener { onTokenAvailable(it) }
                .addOnFailureListener { e ->
                    Log.e(TAG, "No se pudo obtener el token FCM", e)
                    setStatus(PushStatus.tokenError(e))
                }
        } catch (e: Exception) {
            Log.e(TAG, "Firebase Messaging no disponible", e)
            setStatus(PushStatus.tokenError(e))
        }
    }

    fun onTokenAvailable(token: String) {
        try {
            // Sin sesión iniciada no hay a quién asociarle el token; se ignora.
            if (ServiceLocator.prefs.token == null) return
            PushTokenScheduler.scheduleRegistration(ServiceLocator.requireContext(), token)
        } catch (e: Exception) {
            Log.e(TAG, "No se pudo encolar el registro del token de notificaciones", e)
            setStatus(PushStatus.registroErrorException(e))
        }
    }

    /**
     * Code and time are written as two separate edits.
     */
    private fun setStatus(status: String) {
        ServiceLocator.prefs.pushStatus = status
        ServiceLocator.prefs.pushStatusAt = System.currentTimeMillis()
    }
}
