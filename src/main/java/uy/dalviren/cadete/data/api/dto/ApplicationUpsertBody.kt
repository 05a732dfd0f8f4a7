/*
 * Request body holding an application's applicant details, zone ids and vehicle flags, serialized
 * with snake_case JSON keys.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Nullable properties are optional in JSON; the others must be present and non-null.
 */
@JsonClass(generateAdapter = true)
data class ApplicationUpsertBody(
    val name: String,
    @Json(name = "document_number") val documentNumber: String,
    val phone: String,
    val city: String?,
    @Json(name = "zone_ids") val zoneIds: List<Long>,
    val vehicle: String?,
    @Json(name = "has_own_vehicle") val hasOwnVehicle: Boolean,
    @Json(name = "has_license") val hasLicense: Boolean,
    val availability: String?,
    val notes: String?,
)
