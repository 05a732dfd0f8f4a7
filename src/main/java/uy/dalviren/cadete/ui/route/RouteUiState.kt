/*
 * Immutable snapshot of the route screen: stops are kept in two lists, those with coordinates and
 * those without, alongside separate loading and saving flags and an optional error message.
 */
package uy.dalviren.cadete.ui.route

import uy.dalviren.cadete.data.api.dto.RouteFinalStop
import uy.dalviren.cadete.data.api.dto.RouteOrigin
import uy.dalviren.cadete.data.api.dto.RouteRouting
import uy.dalviren.cadete.data.api.dto.RouteStop

data class RouteUiState(
    val origin: RouteOrigin? = null,
    val geocoded: List<RouteStop> = emptyList(),
    val withoutGeo: List<RouteStop> = emptyList(),
    val routing: RouteRouting? = null,
    val finalStop: RouteFinalStop? = null,
    val loading: Boolean = false,
    val saving: Boolean = false,
    val error: String? = null,
)
