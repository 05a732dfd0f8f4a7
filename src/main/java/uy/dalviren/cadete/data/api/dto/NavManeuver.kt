/*
 * Holds one maneuver read from JSON, with snake_case keys mapped by @Json. verbalPre and
 * verbalPost default to null and streetNames to an empty list, while the other parameters have no
 * default.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NavManeuver(
    val index: Int,
    val type: Int,
    val instruction: String,
    @Json(name = "verbal_pre") val verbalPre: String? = null,
    @Json(name = "verbal_post") val verbalPost: String? = null,
    @Json(name = "street_names") val streetNames: List<String> = emptyList(),
    @Json(name = "begin_shape_index") val beginShapeIndex: Int,
    @Json(name = "end_shape_index") val endShapeIndex: Int,
    @Json(name = "distance_m") val distanceM: Double,
    @Json(name = "duration_s") val durationS: Double,
)
