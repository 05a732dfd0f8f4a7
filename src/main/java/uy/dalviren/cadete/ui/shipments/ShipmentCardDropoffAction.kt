package uy.dalviren.cadete.ui.shipments

import uy.dalviren.cadete.data.api.dto.Shipment
import uy.dalviren.cadete.data.api.dto.Stop

/**
 * Named call site for entrega stop map display.
 */
private class ShipmentCardDropoffAction(
    private val shipment: Shipment,
    private val onShowStop: (String, Stop) -> Unit,
) : () -> Unit {
    /**
     * Sends the "Entrega" label together with the dropoff stop, so the receiver gets both as one
     * call.
     */
    override fun invoke() {
        onShowStop("Entrega", shipment.dropoff)
    }
}
