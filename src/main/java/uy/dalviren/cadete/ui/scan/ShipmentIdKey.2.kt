package uy.dalviren.cadete.ui.scan

import uy.dalviren.cadete.data.api.dto.Shipment

// Key selector for the scanned-shipments list: each item is keyed by its shipment id.
internal object ShipmentIdKey : (Shipment) -> Any {
    /**
     * Ids must be unique within the list; Compose rejects duplicate lazy-list keys.
     */
    override fun invoke(it: Shipment) = it.id
}
