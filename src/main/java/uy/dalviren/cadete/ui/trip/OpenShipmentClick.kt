/*
 * Click handler that passes its captured shipment's id to the open-shipment callback.
 */
package uy.dalviren.cadete.ui.trip

import uy.dalviren.cadete.data.api.dto.Shipment

internal class OpenShipmentClick(private val onOpenShipment: (Long) -> Unit, private val shipment: Shipment) : () -> Unit {

    override fun invoke() {
        onOpenShipment(shipment.id)
    }

}
