/*
 * Holds an immutable snapshot of what the trip screen shows: duty status, stops, shipments waiting
 * for acceptance or guides, counters, route data, and refresh and error flags. Every property has
 * a default, so TripUiState() is a valid starting state.
 */
package uy.dalviren.cadete.ui.trip

import uy.dalviren.cadete.data.api.dto.RouteFinalStop
import uy.dalviren.cadete.data.api.dto.RouteOrigin
import uy.dalviren.cadete.data.api.dto.RouteRouting
import uy.dalviren.cadete.data.api.dto.RouteStop
import uy.dalviren.cadete.data.api.dto.ShiftSummary
import uy.dalviren.cadete.data.api.dto.Shipment

data class TripUiState(
    val isOnDuty: Boolean = false,
    val courierFirstName: String = "",
    val stops: List<TripLogic.TripStop> = emptyList(),
    val toAccept: List<Shipment> = emptyList(),
    val guidesPending: List<Shipment> = emptyList(),
    val activeStopShipmentId: Long? = null,
    val todayStopsCount: Int = 0,
    val pendingPickupCount: Int = 0,
    val rescheduledTodayCount: Int = 0,
    val routeOrigin: RouteOrigin? = null,
    val routeGeocoded: List<RouteStop> = emptyList(),
    val routeRouting: RouteRouting? = null,
    val finalStop: RouteFinalStop? = null,
    val refreshing: Boolean = false,
    val error: String? = null,
    /** Resumen del turno cerrado, si lo hay. */
    val closedShift: ShiftSummary? = null
) {
    /**
     * Progress is computed from stops each time it is read and never stored, so copy() cannot
     * leave it out of step with the stop list.
     */
    val progress: Pair<Int, Int> get() = TripLogic.progress(stops)
}
