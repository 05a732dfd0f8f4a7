/*
 * Renders the shipment at a list index as a ShipmentCard and routes its callbacks: a click passes
 * the shipment id to onOpenShipment, and a stop request writes the label and stop as one pair into
 * the shared mapStop state.
 */
package uy.dalviren.cadete.ui.shipments

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import uy.dalviren.cadete.data.api.dto.Shipment
import uy.dalviren.cadete.data.api.dto.Stop

private class ShipmentItemContent(
    private val items: List<Shipment>,
    private val onOpenShipment: (Long) -> Unit,
    private val mapStop: MutableState<Pair<String, Stop>?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val shipment = items[index]
        ShipmentCard(
            shipment = shipment,
            onClick = { onOpenShipment(shipment.id) },
            onShowStop = { label, stop -> mapStop.value = label to stop },
        )
    }
}
