package uy.dalviren.cadete.util

import androidx.compose.ui.graphics.Color
import uy.dalviren.cadete.data.api.dto.Shipment
import uy.dalviren.cadete.ui.theme.dsBlue
import uy.dalviren.cadete.ui.theme.dsBrandGreen
import uy.dalviren.cadete.ui.theme.dsOrange
import uy.dalviren.cadete.ui.theme.dsRed

/** Spanish labels + severity-ish colors for shipment kinds, states and events. */
fun kindLabel(kind: String) = when (kind) {
    "delivery" -> "Envío"
    "transfer" -> "Traslado"
    "return" -> "Devolución"
    "rma_pickup" -> "Retiro RMA"
    "supplier_pickup" -> "Retiro"
    "supplier_delivery" -> "Triangulado"
    else -> kind
}

/**
 * Unknown states are shown as the raw code.
 */
fun stateLabel(state: String) = when (state) {
    "requested" -> "Solicitado"
    "accepted" -> "Aceptado"
    "picked_up" -> "Retirado"
    "in_transit" -> "En camino"
    "ready" -> "Listo"
    "delivered" -> "Entregado"
    "return" -> "Devolución"
    "cancelled" -> "Cancelado"
    "failed" -> "No se pudo entregar"
    "rescheduled" -> "Reprogramado"
    else -> state
}

/**
 * Unlike the other labels, an unknown event type becomes the generic "Evento", not the raw code.
 */
fun eventTypeLabel(type: String) = when (type) {
    "created" -> "Creado"
    "quoted" -> "Cotizado"
    "requested" -> "Solicitado"
    "accepted" -> "Aceptado"
    "customer_notified" -> "Cliente notificado"
    "cancelled" -> "Cancelado"
    "rejected" -> "Rechazado"
    "arrived_pickup" -> "Llegó al retiro"
    "picked_up" -> "Retirado"
    "in_transit" -> "En camino"
    "arrived_dropoff" -> "Llegó a destino"
    "ready" -> "Listo para despacho"
    "failed" -> "No se pudo entregar"
    "rescheduled" -> "Reprogramado"
    "cod_collected" -> "Cobro registrado"
    "delivered" -> "Entregado"
    "api_status" -> "Actualización del transportista"
    "cost_updated" -> "Costo actualizado"
    "note" -> "Nota"
    "photo" -> "Foto"
    "signature" -> "Firma"
    else -> "Evento"
}

/**
 * Unknown states are gray. Pending states share orange with rescheduled, and failed, cancelled and
 * return share red.
 */
fun stateColor(state: String): Color = when (state) {
    "delivered" -> dsBrandGreen
    "failed", "cancelled" -> dsRed
    "rescheduled" -> dsOrange
    "requested", "ready" -> dsOrange
    "accepted", "picked_up", "in_transit" -> dsBlue
    "return" -> dsRed
    else -> Color.Gray
}

/**
 * A null or unknown slot yields the raw value, or an empty string for null, so callers get no
 * null.
 */
fun slotLabel(slot: String?) = when (slot) {
    "am" -> "Mañana (9-13)"
    "pm" -> "Tarde (13-21)"
    else -> slot.orEmpty()
}

/**
 * Single label for a reschedule reason code.
 * Unknown codes fall through to the raw code.
 */
fun rescheduleReasonLabel(code: String?) = when (code) {
    "client_request" -> "Pedido del cliente"
    "courier_no_time" -> "Sin tiempo del cadete"
    "courier_other" -> "Otro motivo del cadete"
    "failed_attempt" -> "Intento fallido"
    "absent_agreed" -> "Ausente, se coordinó otra fecha"
    "wrong_address" -> "Dirección a confirmar"
    "closed" -> "Local cerrado"
    else -> code.orEmpty()
}

/**
 * For a dispatch-agency job, the end-customer to show the agent;
 * null when the shipment has no dispatch agency or nothing to show.
 */
fun dispatchCustomerLabel(s: Shipment): String? {
    // Only jobs with a dispatch agency get this label. Everything else falls through to the
    // kind-based label.
    if (s.dispatchAgency == null) return null
    // Only the recipient gets the "Cliente:" prefix, so with both present the result is "Cliente:
    // <recipient> · <saleName>".
    val parts = listOfNotNull(s.recipientName?.let { "Cliente: $it" }, s.saleName)
    // Neither field present means there is no label, so the caller can fall back.
    if (parts.isEmpty()) return null
    return parts.joinToString(" · ")
}

/**
 * Who to show the agent for a stop line.
 *
 * Dispatch-agency jobs use the customer label when available;
 * pickup-to-pickup jobs show "origen → destino";
 * other shipments show the destination name.
 */
fun shipmentWhoLabel(s: Shipment): String? {
    // The dispatch label takes precedence over every kind-specific rule below.
    val dispatchLabel = dispatchCustomerLabel(s)
    if (dispatchLabel != null) return dispatchLabel
    // Blank names are treated as missing, so they never produce an empty side of the arrow.
    val pickupName = s.pickup?.name.takeIf { !it.isNullOrBlank() }
    val dropoffName = s.dropoff?.name.takeIf { !it.isNullOrBlank() }
    // With both names missing the joined string is empty and becomes null. With one missing, that
    // name is shown without the arrow.
    return when (s.kind) {
        // Pickup-to-pickup: origin → destination.
        "rma_pickup", "supplier_pickup", "supplier_delivery" ->
            listOfNotNull(pickupName, dropoffName).joinToString(" → ").ifBlank { null }
        // Delivery / return / transfer: destination name.
        else -> dropoffName
    }
}
