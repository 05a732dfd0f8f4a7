package uy.dalviren.cadete.util

/**
 * Pure logic for a stop sheet: combined instructions, note prefix and
 * whether rescheduling is offered for a stop.
 */
object StopSheetLogic {

    /**
     * Blank parts are dropped and the stop's text comes before the shipment's. The result is null
     * when both are blank.
     */
    fun combinedInstructions(stopInstructions: String?, shipmentInstructions: String? = null): String? =
        listOfNotNull(stopInstructions?.takeIf { it.isNotBlank() }, shipmentInstructions?.takeIf { it.isNotBlank() })
            .joinToString("\n")
            .takeIf { it.isNotBlank() }

    fun notePrefix(isPickup: Boolean): String = if (isPickup) "[Retiro] " else "[Entrega] "

    /** States in which a reschedule is offered, per stop leg. */
    private val RESCHEDULE_ALLOWED_DROPOFF = setOf("requested", "accepted", "picked_up", "in_transit")
    /**
     * A pickup can only be rescheduled before it is picked up. A drop-off can still be rescheduled
     * while in transit.
     */
    private val RESCHEDULE_ALLOWED_PICKUP = setOf("requested", "accepted")

    fun showReschedule(isPickup: Boolean, state: String): Boolean =
        if (isPickup) state in RESCHEDULE_ALLOWED_PICKUP else state in RESCHEDULE_ALLOWED_DROPOFF
}
