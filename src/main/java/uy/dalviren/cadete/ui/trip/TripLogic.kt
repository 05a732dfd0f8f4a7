package uy.dalviren.cadete.ui.trip

import uy.dalviren.cadete.data.api.dto.Shipment
import uy.dalviren.cadete.data.api.dto.Stop
import uy.dalviren.cadete.util.rescheduleReasonLabel

/** Helpers puros de la vista de viaje — testeables sin UI. */
object TripLogic {
    enum class StopStatus { PENDING, ACTIVE, DELIVERED, FAILED, RESCHEDULED }

    data class TripStop(val shipment: Shipment, val status: StopStatus)

    private val TO_ACCEPT_STATES = setOf("requested")
    private val ACTIVE_STATES = setOf("accepted", "picked_up", "in_transit")
    private val PENDING_PICKUP_STATES = setOf("requested", "ready", "accepted")
    /**
     * "requested" and "ready" are not trip states, so those shipments never become stops.
     */
    private val TRIP_STATES = ACTIVE_STATES + setOf("delivered", "failed", "rescheduled")
    private val RESOLVED_STATES = setOf("delivered", "failed", "rescheduled")
    private val PICKUP_KINDS = setOf("supplier_pickup", "rma_pickup")

    /** Paradas del viaje: envíos activos o ya resueltos, cada uno con su estado visual. */
    fun tripStops(shipments: List<Shipment>, activeStopId: Long?): List<TripStop> =
        shipments.filter { it.state in TRIP_STATES }.map { s -> TripStop(s, statusFor(s, activeStopId)) }

    fun statusFor(shipment: Shipment, activeStopId: Long?): StopStatus =
        when {
            shipment.state == "delivered" -> StopStatus.DELIVERED
            shipment.state == "failed" -> StopStatus.FAILED
            // Un intento fallido llega como rescheduled con razón "failed_attempt" y se muestra como fallo.
            shipment.state == "rescheduled" && shipment.rescheduleReason == "failed_attempt" -> StopStatus.FAILED
            shipment.state == "rescheduled" -> StopStatus.RESCHEDULED
            // The active id is checked only after the resolved states, so a stop already
            // delivered, failed or rescheduled keeps its result even while it is still marked
            // active.
            shipment.id == activeStopId -> StopStatus.ACTIVE
            else -> StopStatus.PENDING
        }

    /** ¿Es una parada de retiro (proveedor/RMA) que aún no se recogió? */
    fun isPendingPickup(shipment: Shipment): Boolean =
        shipment.kind in PICKUP_KINDS && shipment.state in PENDING_PICKUP_STATES

    /** Ubicación que el cadete debe alcanzar: el pickup si es retiro sin retirar, si no el dropoff. */
    fun effectiveStop(shipment: Shipment): Stop =
        if (isPendingPickup(shipment)) shipment.pickup else shipment.dropoff

    /** Etiqueta: Retiro (retiro pendiente) / Triangulado (supplier_delivery) / Envío (delivery) / Entrega (resto). */
    fun stopTypeLabel(shipment: Shipment): String =
        when {
            isPendingPickup(shipment) -> "Retiro"
            shipment.kind == "supplier_delivery" -> "Triangulado"
            shipment.kind == "delivery" -> "Envío"
            else -> "Entrega"
        }

    /** Progreso: entregadas / total de paradas del viaje. */
    fun progress(stops: List<TripStop>): Pair<Int, Int> =
        stops.count { it.status == StopStatus.DELIVERED } to stops.size

    /** Conteo de envíos en estado activo. */
    fun todayStopsCount(shipments: List<Shipment>): Int =
        shipments.count { it.state in ACTIVE_STATES }

    fun pendingPickupCount(shipments: List<Shipment>): Int =
        shipments.count { isPendingPickup(it) && it.state !in TO_ACCEPT_STATES }

    fun guidesPending(shipments: List<Shipment>): List<Shipment> =
        shipments.filter { it.needsGuidePhoto }

    fun toAccept(shipments: List<Shipment>): List<Shipment> =
        shipments.filter { it.state in TO_ACCEPT_STATES }

    fun rescheduledTodayCount(shipments: List<Shipment>): Int =
        shipments.count { it.state == "rescheduled" }

    /** Razón por la que una parada no se pudo entregar: su reschedule_reason legible (vía rescheduleReasonLabel),
     * o la nota no vacía de su último evento `failed`. Null si no hay razón disponible. */
    fun failureReason(shipment: Shipment): String? {
        // Any reschedule reason wins, even when a failed event with a note exists.
        shipment.rescheduleReason?.let { return rescheduleReasonLabel(it) }
        // findLast uses the newest failed event. Null events, no failed event, or a blank note all
        // give null.
        return shipment.events?.findLast { it.type == "failed" }?.note?.takeIf { it.isNotBlank() }
    }

    /** Devuelve null si la parada activa no existe o ya se entregó, falló o se reprogramó; si no, el mismo id. */
    fun clearedActiveStopId(activeStopId: Long?, shipments: List<Shipment>): Long? {
        activeStopId ?: return null
        val s = shipments.find { it.id == activeStopId } ?: return null
        // A missing stop and a resolved stop both clear the selection.
        return if (s.state in RESOLVED_STATES) null else activeStopId
    }

    /** Primer nombre para el saludo; "" si no hay nombre. */
    fun firstName(fullName: String?): String =
        fullName?.trim()?.takeIf { it.isNotBlank() }?.split(" ")?.firstOrNull().orEmpty()
}
