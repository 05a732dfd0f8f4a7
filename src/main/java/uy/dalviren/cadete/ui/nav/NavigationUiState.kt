package uy.dalviren.cadete.ui.nav

import uy.dalviren.cadete.nav.RouteManeuver
import uy.dalviren.cadete.util.LatLng

/** Estado de UI de la navegación in-app. */
data class NavigationUiState(
    val loading: Boolean = true,
    val error: String? = null,
    /** Si es true, la navegación se delega a Google Maps. */
    val fallbackToGoogleMaps: Boolean = false,
    val fallbackMessage: String? = null,
    val rerouting: Boolean = false,
    val destinationLat: Double? = null,
    val destinationLng: Double? = null,
    val destinationName: String? = null,
    val routePoints: List<LatLng> = emptyList(),
    val snapped: LatLng? = null,
    val bearing: Double = 0.0,
    val following: Boolean = true,
    val remainingM: Double = 0.0,
    val remainingS: Double = 0.0,
    val currentManeuver: RouteManeuver? = null,
    val nextManeuver: RouteManeuver? = null,
    val distanceToNextManeuverM: Double = 0.0,
    val offRoute: Boolean = false,
    val arrived: Boolean = false,
    val mockBlocked: Boolean = false,
    val voiceAvailable: Boolean = true,
)
