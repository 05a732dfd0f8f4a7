/*
 * Click handler that calls onNavigateStop with the shipment id and a null stop argument.
 */
package uy.dalviren.cadete.ui.detail

internal class NavigateStopClick(
    private val onNavigateStop: (Long, String?) -> Unit,
    private val shipmentId: Long,
) : Function0<Unit> {
    override operator fun invoke() {
        onNavigateStop(shipmentId, null)
    }
}
