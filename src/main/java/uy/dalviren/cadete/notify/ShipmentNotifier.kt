/*
 * Posts high-priority notifications that open MainActivity when tapped: new and cancelled
 * shipments, a duty-pause notice and server pushes. Every public method goes through the private
 * notify. notify builds the launch intent, wraps it in a PendingIntent keyed by the notification
 * id and posts it. That id is also the request code, so a notice that reuses an id replaces both
 * the earlier notice and its intent extras.
 */
package uy.dalviren.cadete.notify

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import uy.dalviren.cadete.CadeteApp
import uy.dalviren.cadete.R
import uy.dalviren.cadete.data.api.dto.Shipment
import uy.dalviren.cadete.ui.MainActivity

object ShipmentNotifier {

    fun notifyNewShipments(context: Context, shipments: List<Shipment>) {
        for (shipment in shipments) {
            // A null street or city becomes empty, and trim drops the leftover space, so a null
            // street with city "Salto" gives "Salto".
            val addr = "${shipment.dropoff.street.orEmpty()} ${shipment.dropoff.city.orEmpty()}".trim()
            notify(
                context,
                notificationId = shipment.id.toInt(),
                title = "Envío nuevo",
                text = "${shipment.name} — $addr",
                shipmentId = shipment.id,
            )
        }
    }

    /**
     * Uses the shipment id as the notification id, as notifyNewShipments does, so a cancel notice
     * replaces that shipment's new-shipment notice.
     */
    fun notifyCancelled(context: Context, shipments: List<Shipment>) {
        for (shipment in shipments) {
            notify(
                context,
                notificationId = shipment.id.toInt(),
                title = "Envío cancelado",
                text = shipment.name,
                shipmentId = shipment.id,
            )
        }
    }

    /**
     * Aviso de reparto en pausa; no apunta a ningún envío.
     */
    fun notifyDutyPaused(context: Context) {
        notify(
            context,
            notificationId = DUTY_PAUSED_NOTIFICATION_ID,
            title = "Tu reparto quedó en pausa",
            text = "Tocá para retomar",
            shipmentId = null,
        )
    }

    /**
     * A fixed id, so repeated pauses replace a single notification; negative, so no shipment's
     * notice (its id is the shipment id) shares it or its pending intent.
     */
    private const val DUTY_PAUSED_NOTIFICATION_ID = -9001

    fun notifyPush(context: Context, title: String, body: String, shipmentId: Long?) {
        // With a shipment, the id matches that shipment's other notices and replaces them. Without
        // one, the current time cut to Int is used, so pushes sent at different moments normally
        // stay separate notifications.
        notify(
            context,
            notificationId = (shipmentId ?: System.currentTimeMillis()).toInt(),
            title = title,
            text = body,
            shipmentId = shipmentId,
            channelId = CadeteApp.CHANNEL_PUSH,
        )
    }

    private fun notify(
        context: Context,
        notificationId: Int,
        title: String,
        text: String,
        shipmentId: Long?,
        channelId: String = CadeteApp.CHANNEL_NEW_SHIPMENTS,
    ) {
        try {
            // shipmentId nullable: el aviso de pausa no apunta a un envío, así
            // que no se manda extra.
            val launchIntent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                if (shipmentId != null) putExtra(MainActivity.EXTRA_SHIPMENT_ID, shipmentId)
            }
            // With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code gets
            // the new extras, so a replaced notice opens the latest shipment target.
            val pending = PendingIntent.getActivity(
                context,
                notificationId,
                launchIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )

            val notification = NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_stat_moto)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pending)
                .build()

            NotificationManagerCompat.from(context).notify(notificationId, notification)
        } catch (e: SecurityException) {
            // Android 13+ sin POST_NOTIFICATIONS: no crashea.
        }
    }
}
