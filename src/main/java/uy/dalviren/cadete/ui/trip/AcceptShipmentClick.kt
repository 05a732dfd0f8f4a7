/*
 * Click handler that reports the id of its captured shipment to onAccept.
 */
package uy.dalviren.cadete.ui.trip

import uy.dalviren.cadete.data.api.dto.Shipment

internal class AcceptShipmentClick(private val onAccept: (Long) -> Unit, private val shipment: Shipment) : () -> Unit {

    override fun invoke() {
        onAccept(shipment.id)
    }

}
