package uy.dalviren.cadete.push

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.notify.ShipmentNotifier
import uy.dalviren.cadete.sync.SyncScheduler

/**
 * Servicio FCM. onNewToken encola el registro del nuevo token, y cada mensaje
 * recibido encola un sync inmediato y muestra una notificación local.
 */
class CadeteMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Any failure is logged and swallowed so the push callback never crashes.
        try {
            // This service can be the first component started in the process, so dependencies are
            // set up here before use.
            ServiceLocator.init(applicationContext)
            PushTokenManager.onTokenAvailable(token)
        } catch (e: Exception) {
            Log.e(TAG, "onNewToken falló", e)
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        try {
            ServiceLocator.init(applicationContext)
            val data = message.data
            val type = data["type"]
            // A missing or non-numeric shipment_id becomes null instead of throwing.
            val shipmentId = data["shipment_id"]?.toLongOrNull()

            // Usar el título y texto del mensaje si vienen; si no, armarlos a
            // partir del código de tipo (con un texto genérico para códigos
            // desconocidos).
            val title = PushMessageTexts.resolveTitle(type, data["title"])
            val body = PushMessageTexts.resolveBody(type, data["body"])

            // Pedir sync inmediato para traer el envío nuevo/actualizado.
            SyncScheduler.scheduleImmediate(applicationContext)
            // Mostrar notificación local.
            ShipmentNotifier.notifyPush(applicationContext, title, body, shipmentId)
        } catch (e: Exception) {
            Log.e(TAG, "onMessageReceived falló", e)
        }
    }

    companion object {
        private const val TAG = "CadeteMessagingService"
    }
}
