/*
 * Calls onGoToReschedule with the shipment id fixed at construction.
 */
package uy.dalviren.cadete.ui.pod

internal class GoToRescheduleAction(
    private val onGoToReschedule: (Long) -> Unit,
    private val shipmentId: Long,
) : () -> Unit {
    override fun invoke() = onGoToReschedule(shipmentId)
}
