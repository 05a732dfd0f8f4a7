package uy.dalviren.cadete.ui.route

import android.content.Context
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.dto.RouteStop
import uy.dalviren.cadete.util.openInGoogleMaps

// Lamda anonima de navegar una parada: navega in-app al bulto o abre Google Maps.
// `{ if (prefs.navigationEnabled) onNavigateShipment(stop.shipmentId, null) else openInGoogleMaps(...) }`.
internal class NavigateStopAction(
    private val onNavigateShipment: (Long, String?) -> Unit,
    private val stop: RouteStop,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // The preference is read on every click, and this passes null as the second argument where
        // the final stop passes "dropoff".
        if (ServiceLocator.prefs.navigationEnabled) onNavigateShipment(stop.shipmentId, null)
        else openInGoogleMaps(context, stop.lat, stop.lng, stop.name)
    }
}
