package uy.dalviren.cadete.nav

import uy.dalviren.cadete.util.LatLng

/**
 * Geometría de una ruta decodificada y lista para navegar.
 */
data class RouteGeometry(
    /** Puntos de la polilínea, en orden. `points[maneuver.beginShapeIndex]` es el inicio de la maniobra. */
    val points: List<LatLng>,
    /** Maniobras de la ruta, en orden. Puede estar vacía. */
    val maneuvers: List<RouteManeuver>,
    /** Distancia total de la ruta, en metros. */
    val totalDistanceM: Double,
    /** Duración total de la ruta, en segundos. */
    val totalDurationS: Double,
)
