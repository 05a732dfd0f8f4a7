/*
 * Adds one shipment card per shipment to a lazy list and turns a card click into an open request
 * carrying that shipment's id.
 */
package uy.dalviren.cadete.ui.shipments

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import uy.dalviren.cadete.data.api.dto.Shipment
import uy.dalviren.cadete.data.api.dto.Stop

internal fun LazyListScope.shipmentItems(
    list: List<Shipment>,
    onOpenShipment: (Long) -> Unit,
    onShowStop: (String, Stop) -> Unit,
) {
    // Items are keyed by shipment id, so ids must be unique within the list.
    items(
        list,
        key = { it.id },
    ) { sh ->
        ShipmentCard(
            shipment = sh,
            onShowStop = onShowStop,
            onClick = { onOpenShipment(sh.id) },
        )
    }
}
