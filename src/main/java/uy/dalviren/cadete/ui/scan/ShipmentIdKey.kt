package uy.dalviren.cadete.ui.scan

import uy.dalviren.cadete.data.api.dto.Shipment

// Key selector for the scanned-shipments list: each item is keyed by its shipment id.
/**
 * Shipment ids serve as lazy list keys, so they must be unique; Compose rejects duplicate
 * lazy-list keys.
 */
internal object ShipmentIdKey : (Shipment) -> Any {
    override fun invoke(shipment: Shipment) = shipment.id
}
