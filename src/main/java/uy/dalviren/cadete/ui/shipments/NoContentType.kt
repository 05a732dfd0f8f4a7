/*
 * Supplies a shipment content-type function that returns null for every item.
 */
package uy.dalviren.cadete.ui.shipments

import uy.dalviren.cadete.data.api.dto.Shipment

private object NoContentType : (Shipment) -> Any? {
    override fun invoke(item: Shipment): Any? = null
}
