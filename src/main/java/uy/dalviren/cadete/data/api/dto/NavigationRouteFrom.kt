/*
 * A latitude and longitude pair with an optional accuracy value, stored under the JSON key
 * accuracy_m.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NavigationRouteFrom(
    val lat: Double,
    val lng: Double,
    @Json(name = "accuracy_m") val accuracyM: Double?,
)
