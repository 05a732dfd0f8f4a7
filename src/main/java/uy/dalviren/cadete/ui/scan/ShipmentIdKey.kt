package uy.dalviren.cadete.ui.scan

import uy.dalviren.cadete.data.api.dto.Shipment

/**
 * Shipment ids serve as lazy list keys, so they must be unique.
 */
private object ShipmentIdKey : (Shipment) -> Any? {
    override fun invoke(shipment: Shipment) = shipment.id
}
