/*
 * Renders the route's closing stop as the row numbered right after the geocoded stops, and decides
 * what its navigate action does.
 */
package uy.dalviren.cadete.ui.route

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.dto.RouteFinalStop
import uy.dalviren.cadete.util.openInGoogleMaps

// Item de la parada final: con navegacion in-app navega al primer bulto, si no abre Google Maps por coordenadas.
@Composable
internal fun LazyItemScope.RouteScreenFinalStopItem(
    finalStop: RouteFinalStop,
    state: State<RouteUiState>,
    onNavigateShipment: (Long, String?) -> Unit,
    context: Context,
) {
    // The row gets both lists joined, geocoded stops first.
    val allStops = state.value.geocoded + state.value.withoutGeo
    val firstShipmentId = finalStop.shipmentIds.firstOrNull()
    // With three geocoded stops the final stop is numbered 4. In-app navigation runs only when it
    // is enabled and the stop has a shipment id, using the first one with "dropoff"; otherwise
    // Google Maps opens at its coordinates.
    RouteFinalStopRow(finalStop = finalStop, number = state.value.geocoded.size + 1, allStops = allStops, onNavigate = {
        if (ServiceLocator.prefs.navigationEnabled && firstShipmentId != null) onNavigateShipment(firstShipmentId, "dropoff")
        else openInGoogleMaps(context, finalStop.lat, finalStop.lng, finalStop.name)
    })
}
