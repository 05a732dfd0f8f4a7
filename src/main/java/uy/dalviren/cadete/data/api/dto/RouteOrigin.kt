/*
 * Route start point, where every field may be absent or null.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RouteOrigin(
    val lat: Double?,
    val lng: Double?,
    val source: String?,
)
