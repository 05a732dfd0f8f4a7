/*
 * Key function that maps each shipment to its id field.
 */
package uy.dalviren.cadete.ui.shipments

import uy.dalviren.cadete.data.api.dto.Shipment

private object ShipmentIdKey : (Shipment) -> Any {
    override fun invoke(item: Shipment): Any = item.id
}
