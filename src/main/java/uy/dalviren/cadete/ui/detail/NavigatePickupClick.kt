/*
 * Click handler that calls onNavigateStop with the shipment id and "pickup" as the stop argument.
 */
package uy.dalviren.cadete.ui.detail

internal class NavigatePickupClick(
    private val onNavigateStop: (Long, String?) -> Unit,
    private val shipmentId: Long,
) : Function0<Unit> {
    override operator fun invoke() {
        onNavigateStop(shipmentId, "pickup")
    }
}
