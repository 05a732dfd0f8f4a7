package uy.dalviren.cadete.ui.trip

import uy.dalviren.cadete.data.api.dto.Shipment

private class OpenShipmentClick(private val onOpenShipment: (Long) -> Unit, private val shipment: Shipment) : () -> Unit {

    override fun invoke() {
        // Only the id is handed over, not the shipment object.
        onOpenShipment(shipment.id)
    }

}
