/*
 * Calls onGoToFailed with the shipment id fixed at construction.
 */
package uy.dalviren.cadete.ui.pod

internal class GoToFailedAction(
    private val onGoToFailed: (Long) -> Unit,
    private val shipmentId: Long,
) : () -> Unit {
    override fun invoke() = onGoToFailed(shipmentId)
}
