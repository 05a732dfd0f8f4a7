/*
 * Routing result for a route. Every field has a default, so a sparse object still builds, and legs
 * falls back to an empty list rather than null.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RouteRouting(
    val engine: String? = null,
    val costing: String? = null,
    @Json(name = "computed_at") val computedAt: String? = null,
    @Json(name = "total_distance_m") val totalDistanceM: Double? = null,
    @Json(name = "total_duration_s") val totalDurationS: Double? = null,
    val geometry: String? = null,
    val legs: List<RouteLeg> = emptyList(),
)
