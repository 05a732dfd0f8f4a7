/*
 * Click handler that calls onGoToReschedule with the shipment id and a null second argument.
 */
package uy.dalviren.cadete.ui.detail

internal class RescheduleClick(
    private val onGoToReschedule: (Long, String?) -> Unit,
    private val shipmentId: Long,
) : Function0<Unit> {
    override operator fun invoke() {
        onGoToReschedule(shipmentId, null)
    }
}
