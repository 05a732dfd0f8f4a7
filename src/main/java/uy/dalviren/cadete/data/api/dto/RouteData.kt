/*
 * Describes a route: origin and stops are required, while routing and the final_stop key may be
 * absent and default to null.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RouteData(
    val origin: RouteOrigin,
    val stops: List<RouteStop>,
    val routing: RouteRouting? = null,
    @Json(name = "final_stop") val finalStop: RouteFinalStop? = null,
)
