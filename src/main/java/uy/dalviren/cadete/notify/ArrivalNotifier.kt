package uy.dalviren.cadete.notify

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import uy.dalviren.cadete.CadeteApp
import uy.dalviren.cadete.R
import uy.dalviren.cadete.nav.ArrivalLogic
import uy.dalviren.cadete.ui.MainActivity

/**
 * Aviso de llegada: en vez de marcar solo se pregunta, con acción de un toque.
 * Recepción → "Sí, retiré" (encola `picked_up`); entrega →
 * "Marcar entregado" (abre el envío). Canal `ds_cadete_push`.
 */
object ArrivalNotifier {

    const val ACTION_PICKED_UP = "uy.dalviren.cadete.ARRIVAL_PICKED_UP"
    const val EXTRA_SHIPMENT_ID = "shipment_id"
    const val EXTRA_LAT = "lat"
    const val EXTRA_LNG = "lng"
    const val EXTRA_ACC = "acc"
    const val EXTRA_FIX_TIME = "fix_time"

    /**
     * notificationId adds this offset to the shipment id and negates it, so arrival notices use a
     * separate range from other notifications (whose ids are the positive shipment ids).
     */
    private const val ID_OFFSET = 700_000

    /**
     * Example: shipment 1234567 gives -(700000 + 34567) = -734567. Ids that differ by a multiple of
     * 100000 share one notification.
     */
    fun notificationId(shipmentId: Long): Int = -(ID_OFFSET + (shipmentId % 100_000).toInt())

    fun ask(context: Context, prompt: ArrivalLogic.Prompt) {
        val target = prompt.target
        val id = notificationId(target.shipmentId)
        val openIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra(MainActivity.EXTRA_SHIPMENT_ID, target.shipmentId)
        }
        // The request code is the notification id. FLAG_UPDATE_CURRENT makes a repeat ask for the
        // same shipment replace the old extras.
        val openPending = PendingIntent.getActivity(
            context, id, openIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val builder = NotificationCompat.Builder(context, CadeteApp.CHANNEL_PUSH)
            .setSmallIcon(R.drawable.ic_stat_moto)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(openPending)

        when (target.step) {
            ArrivalLogic.Step.PICKUP -> {
                val fix = prompt.fixInside
                val action = Intent(context, ArrivalActionReceiver::class.java).apply {
                    this.action = ACTION_PICKED_UP
                    putExtra(EXTRA_SHIPMENT_ID, target.shipmentId)
                    putExtra(EXTRA_LAT, fix.lat)
                    putExtra(EXTRA_LNG, fix.lng)
                    // Extras cannot carry null, so -1.0 stands for no accuracy. The receiver turns
                    // negatives back into null.
                    putExtra(EXTRA_ACC, fix.accuracyM ?: -1.0)
                    // The fix time goes with the broadcast so the receiver can work out how old
                    // the position is when the button is tapped.
                    putExtra(EXTRA_FIX_TIME, fix.timeMs)
                }
                // This reuses the activity's request code. A broadcast PendingIntent is a
                // different kind, so the two do not replace each other.
                val actionPending = PendingIntent.getBroadcast(
                    context, id, action, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
                builder
                    .setContentTitle("¿Ya retiraste?")
                    .setContentText("Estuviste en ${target.placeName}.")
                    .setStyle(NotificationCompat.BigTextStyle().bigText(
                        "Estuviste en ${target.placeName}. ¿Ya retiraste ${target.shipmentName}?",
                    ))
                    .addAction(0, "Sí, retiré", actionPending)
                    .addAction(0, "Ver envío", openPending)
            }
            ArrivalLogic.Step.DROPOFF -> {
                builder
                    .setContentTitle("¿Ya entregaste?")
                    .setContentText("Estuviste en ${target.placeName}.")
                    .setStyle(NotificationCompat.BigTextStyle().bigText(
                        "Estuviste en ${target.placeName}. Si ya entregaste ${target.shipmentName}, marcalo ahora.",
                    ))
                    .addAction(0, "Marcar entregado", openPending)
            }
            else -> {}
        }

        try {
            NotificationManagerCompat.from(context).notify(id, builder.build())
        } catch (_: SecurityException) {
            // Sin POST_NOTIFICATIONS (Android 13+): se omite el aviso.
        }
    }
}
