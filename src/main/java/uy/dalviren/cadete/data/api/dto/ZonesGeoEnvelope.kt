package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Respuesta de zones/geo. Only ok is required.
 */
@JsonClass(generateAdapter = true)
data class ZonesGeoEnvelope(
    val ok: Boolean,
    val data: ZonesGeoData?,
    val error: ApiError?,
)
