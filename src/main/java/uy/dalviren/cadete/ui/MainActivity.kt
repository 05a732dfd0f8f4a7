package uy.dalviren.cadete.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.mutableStateOf
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.SessionManager
import uy.dalviren.cadete.location.LocationForegroundService
import uy.dalviren.cadete.push.PushRetryPolicy
import uy.dalviren.cadete.push.PushTokenManager
import uy.dalviren.cadete.ui.theme.DsCadeteTheme

class MainActivity : ComponentActivity() {

    /** Id del envío a abrir, recibido por el extra "shipment_id". */
    val pendingShipmentId = mutableStateOf<Long?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Sesión arranca según prefs: logueado -> directo; solo postulante
        // -> pantalla de estado.
        val auth = ServiceLocator.authRepository
        // A login takes precedence over an applicant token. With neither, SessionManager is not
        // touched.
        if (auth.isLoggedIn()) {
            SessionManager.setLoggedIn()
            PushTokenManager.registerCurrentToken()
        } else if (ServiceLocator.prefs.getApplicantToken() != null) {
            SessionManager.setApplicant()
        }
        // Still on duty: bring the foreground location service up right away.
        if (ServiceLocator.prefs.isOnDuty()) {
            LocationForegroundService.start(this)
        }
        // Arranque frío: el extra llega por el Intent de la activity.
        consumeShipmentExtra(intent)
        setContent {
            DsCadeteTheme {
                RequestStartupPermissions()
                AppRoot(pendingShipmentId)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reintenta el registro del token push si la política lo pide.
        if (ServiceLocator.authRepository.isLoggedIn()) {
            val p = ServiceLocator.prefs
            // Checked on every resume while logged in, using the saved push status, its timestamp
            // and the current time.
            if (PushRetryPolicy.shouldRetryOnResume(
                    p.getPushStatus(), p.getPushStatusAt(), System.currentTimeMillis())
            ) {
                PushTokenManager.registerCurrentToken()
            }
        }
    }

    // Con la activity ya creada, el nuevo Intent llega acá.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this one, not the launch intent.
        setIntent(intent)
        consumeShipmentExtra(intent)
    }

    private fun consumeShipmentExtra(intent: Intent?) {
        // A missing extra or null intent yields -1. Only positive ids are taken; any other value
        // leaves the previous pendingShipmentId in place.
        val id = intent?.getLongExtra(EXTRA_SHIPMENT_ID, -1L) ?: -1L
        if (id > 0L) pendingShipmentId.value = id
    }

    companion object {
        const val EXTRA_SHIPMENT_ID = "shipment_id"
    }
}
