/*
 * Builds the trip list as a LazyListScope lambda from TripUiState. It adds a guide-photos section
 * and a to-accept section only when their lists are non-empty. It then adds one card per stop and,
 * when finalStop is not null, a final stop card.
 */
package uy.dalviren.cadete.ui.trip

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.io.File
import uy.dalviren.cadete.data.api.dto.Shipment

internal fun TripLazyColumnContent(
    state: TripUiState,
    onGuidePhoto: (Long, File) -> Unit,
    onAccept: (Long) -> Unit,
    onAcceptAll: () -> Unit,
    onOpenShipment: (Long) -> Unit,
    onGoToStop: (Shipment) -> Unit,
    onOpenRoute: () -> Unit,
): LazyListScope.() -> Unit = {
    if (state.guidesPending.isNotEmpty()) {
        item {
            GuidePhotosSection(state.guidesPending, onGuidePhoto, Modifier.padding(12.dp))
        }
    }
    if (state.toAccept.isNotEmpty()) {
        item {
            ToAcceptSection(state.toAccept, onAccept, onAcceptAll, onOpenShipment, Modifier.padding(12.dp))
        }
    }

    itemsIndexed(
        items = state.stops,
        key = TripStopKey,
    ) { index, stop ->
        StopCard(
            index + 1,
            stop,
            onGoToStop,
            onOpenShipment,
        )
    }

    state.finalStop?.let { finalStop ->
        item {
            // Stops are numbered from index + 1, so with three stops the final card shows 4.
            FinalStopCard(finalStop, state.stops.size + 1, { onOpenRoute() })
        }
    }
}
