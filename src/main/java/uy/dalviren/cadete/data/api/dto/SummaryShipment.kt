package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import uy.dalviren.cadete.util.FalseAsNull

/**
 * Envío del resumen.
 *
 * `deliveredAt` puede llegar como `false` en lugar de un timestamp;
 * `@FalseAsNull` lo convierte en null.
 */
@JsonClass(generateAdapter = true)
data class SummaryShipment(
    val id: Long,
    val name: String,
    @Json(name = "delivered_at")
    @FalseAsNull val deliveredAt: String?,
    val state: String,
    @Json(name = "courier_pay")
    val courierPay: Double?,
    val currency: String?,
    val zone: String?,
)
