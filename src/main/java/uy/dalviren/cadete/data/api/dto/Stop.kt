/*
 * Describes a stop as it appears in JSON: every field may be null except hasGeo, which defaults to
 * false, and four properties map to snake_case keys through @Json names.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Stop(
    val name: String?,
    val phone: String?,
    val street: String?,
    val street2: String?,
    val city: String?,
    val lat: Double?,
    val lng: Double?,
    val instructions: String?,
    @Json(name = "time_from") val timeFrom: String?,
    @Json(name = "time_to") val timeTo: String?,
    @Json(name = "maps_url") val mapsUrl: String?,
    @Json(name = "geo_precision") val geoPrecision: String? = null,
    @Json(name = "has_geo") val hasGeo: Boolean = false
)
