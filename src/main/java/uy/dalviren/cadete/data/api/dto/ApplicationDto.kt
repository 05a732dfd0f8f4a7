package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import uy.dalviren.cadete.util.FalseAsNull

/** Aplicación a cadete. */
@JsonClass(generateAdapter = true)
data class ApplicationDto(
    val id: Long?,
    val state: String,
    val name: String?,
    @Json(name = "document_number") val documentNumber: String?,
    val phone: String?,
    val email: String?,
    val city: String?,
    @Json(name = "zone_ids") val zoneIds: List<Long> = emptyList(),
    val vehicle: String?,
    @Json(name = "has_own_vehicle") val hasOwnVehicle: Boolean = false,
    @Json(name = "has_license") val hasLicense: Boolean = false,
    val availability: String?,
    val notes: String?,
    @Json(name = "has_document_photo") val hasDocumentPhoto: Boolean = false,
    @Json(name = "has_license_photo") val hasLicensePhoto: Boolean = false,
    @Json(name = "courier_ready") val courierReady: Boolean = false,
    @Json(name = "updated_at") @FalseAsNull val updatedAt: String?,
)
