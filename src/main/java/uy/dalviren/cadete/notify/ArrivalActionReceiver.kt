/*
 * Handles a tap on the pickup action of the arrival notice. It checks the action and the shipment
 * id, turns the placeholder location extras back into nullable values and removes the notice. It
 * then records the pickup on an IO coroutine, and goAsync keeps the broadcast open until finish
 * runs.
 */
package uy.dalviren.cadete.notify

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import uy.dalviren.cadete.ServiceLocator

/**
 * Receiver de la acción "Sí, retiré" de la notificación de llegada.
 * Encola un `picked_up` (con la posición capturada en el acto), marca el envío
 * `in_transit` localmente y cancela la notificación.
 */
class ArrivalActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ArrivalNotifier.ACTION_PICKED_UP) return
        val shipmentId = intent.getLongExtra(ArrivalNotifier.EXTRA_SHIPMENT_ID, -1)
        // A missing id reads as -1, so a missing, zero or negative id ends the handling here.
        if (shipmentId <= 0) return

        val lat = intent.getDoubleExtra(ArrivalNotifier.EXTRA_LAT, Double.NaN).takeIf { !it.isNaN() }
        val lng = intent.getDoubleExtra(ArrivalNotifier.EXTRA_LNG, Double.NaN).takeIf { !it.isNaN() }
        // ArrivalNotifier stores a null accuracy as -1.0, and this turns any negative value back
        // into null.
        val acc = intent.getDoubleExtra(ArrivalNotifier.EXTRA_ACC, -1.0).takeIf { it >= 0 }
        val fixTime = intent.getLongExtra(ArrivalNotifier.EXTRA_FIX_TIME, 0L)
        // The fix age is counted in whole seconds and truncated: a fix taken 12 500 ms ago gives
        // 12, and a missing time (0) gives null.
        val geoAgeS = if (fixTime > 0) ((System.currentTimeMillis() - fixTime) / 1000).toInt() else null

        NotificationManagerCompat.from(context).cancel(ArrivalNotifier.notificationId(shipmentId))

        val pending = goAsync()
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                // The event is queued before the local state change, so if queueing throws, the
                // shipment is not marked in_transit, but finish still runs.
                ServiceLocator.actionRepository.enqueueEvent(
                    shipmentId = shipmentId,
                    type = "picked_up",
                    note = "Confirmado desde el aviso \"¿Ya retiraste?\"",
                    lat = lat, lng = lng, accuracyM = acc, geoAgeS = geoAgeS,
                )
                ServiceLocator.shipmentRepository.markStateLocally(shipmentId, "in_transit")
            } finally {
                pending.finish()
            }
        }
    }
}
