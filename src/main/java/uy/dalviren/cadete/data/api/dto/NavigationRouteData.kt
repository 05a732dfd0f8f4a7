/*
 * Bundles a route's engine, costing, totals, encoded geometry, maneuver list and destination;
 * @Json maps snake_case keys such as computed_at, and no property has a default.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NavigationRouteData(
    val engine: String,
    val costing: String,
    val language: String,
    @Json(name = "distance_m") val distanceM: Double,
    @Json(name = "duration_s") val durationS: Double,
    val geometry: String,
    val maneuvers: List<NavManeuver>,
    val destination: NavDestination,
    @Json(name = "computed_at") val computedAt: String,
)
