/*
 * Profile fields are read from JSON under snake_case keys; both zone id lists default to empty
 * when their keys are absent.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Profile(
    val name: String,
    @Json(name = "document_number") val documentNumber: String?,
    val phone: String?,
    val email: String?,
    val vehicle: String?,
    val employment: String?,
    @Json(name = "zone_ids") val zoneIds: List<Long> = emptyList(),
    @Json(name = "super_express_zone_ids") val superExpressZoneIds: List<Long> = emptyList(),
)
