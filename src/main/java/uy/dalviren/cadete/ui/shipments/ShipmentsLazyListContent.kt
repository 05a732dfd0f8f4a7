package uy.dalviren.cadete.ui.shipments

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import uy.dalviren.cadete.data.api.dto.Shipment
import uy.dalviren.cadete.data.api.dto.Stop

internal fun ShipmentItemContent(
    list: List<Shipment>,
    onOpenShipment: (Long) -> Unit,
    mapStopState: MutableState<Pair<String, Stop?>?>,
    lazyColumn: LazyListScope
) {
    // Keys must be unique within the list: two shipments with the same id make the lazy list
    // throw.
    lazyColumn.items(
        list,
        key = { it.id },
    ) { sh ->
        ShipmentCard(
            shipment = sh,
            onOpenMap = {
                if (sh.stops.size == 1) {
                    // The map opens only for a single-stop shipment; with zero or several stops
                    // the tap does nothing, which also keeps single() from throwing.
                    mapStopState.value = sh.id.toString() to sh.stops.single()
                }
            },
            onClick = { onOpenShipment(sh.id) },
        )
    }
}
