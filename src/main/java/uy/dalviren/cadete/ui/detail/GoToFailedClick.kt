/*
 * Click handler that forwards the bound shipment id to the onGoToFailed callback.
 */
package uy.dalviren.cadete.ui.detail

internal class GoToFailedClick(
    private val onGoToFailed: (Long) -> Unit,
    private val shipmentId: Long,
) : Function0<Unit> {
    override operator fun invoke() {
        onGoToFailed(shipmentId)
    }
}
