package uy.dalviren.cadete.ui.shipments

import uy.dalviren.cadete.data.api.dto.Shipment
import uy.dalviren.cadete.data.api.dto.Stop

/**
 * Named call site for retiro stop map display.
 */
private class ShipmentCardPickupAction(
    private val shipment: Shipment,
    private val onShowStop: (String, Stop) -> Unit,
) : () -> Unit {
    /**
     * Sends the "Retiro" label together with the pickup stop, so the receiver gets both as one
     * call.
     */
    override fun invoke() {
        onShowStop("Retiro", shipment.pickup)
    }
}
