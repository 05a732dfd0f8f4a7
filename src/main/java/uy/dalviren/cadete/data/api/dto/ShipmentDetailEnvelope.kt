package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

/** Envelope con el detalle de un envío. */
@JsonClass(generateAdapter = true)
data class ShipmentDetailEnvelope(
    val ok: Boolean,
    val data: Shipment?,
    val error: ApiError?,
)
