/*
 * Carries an optional phone, vehicle and two zone id lists, all defaulting to null. The lists use
 * snake_case JSON keys.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileUpdateBody(
  val phone: String? = null,
  val vehicle: String? = null,
  @Json(name = "zone_ids") val zoneIds: List<Long>? = null,
  @Json(name = "super_express_zone_ids") val superExpressZoneIds: List<Long>? = null,
)
