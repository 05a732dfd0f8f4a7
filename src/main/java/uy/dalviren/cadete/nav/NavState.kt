package uy.dalviren.cadete.nav

import uy.dalviren.cadete.util.LatLng

/** Estado instantáneo de navegación que consume la UI. */
data class NavState(
    val snapped: LatLng,
    val segmentIndex: Int,
    val remainingM: Double,
    val remainingS: Double,
    val currentManeuver: RouteManeuver?,
    val nextManeuver: RouteManeuver?,
    val distanceToNextManeuverM: Double,
    val offRoute: Boolean,
    val arrived: Boolean,
)
