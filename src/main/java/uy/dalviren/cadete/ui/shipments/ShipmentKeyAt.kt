/*
 * Turns a per-shipment key function into an index lookup: index i gives key(items[i]).
 */
package uy.dalviren.cadete.ui.shipments

import uy.dalviren.cadete.data.api.dto.Shipment

private class ShipmentKeyAt(
    private val items: List<Shipment>,
    private val key: (Shipment) -> Any,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
