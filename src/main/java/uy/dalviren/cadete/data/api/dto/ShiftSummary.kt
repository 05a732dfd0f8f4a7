package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import uy.dalviren.cadete.util.FalseAsNull

/**
 * Resumen de un turno.
 *
 * Marcados `@Json:` snake_case: el backend serializa snake_case.
 */
@JsonClass(generateAdapter = true)
data class ShiftSummary(
    val id: Long,
    @Json(name = "started_at") @FalseAsNull val startedAt: String?,
    @Json(name = "ended_at")   @FalseAsNull val endedAt: String?,
    @Json(name = "distance_km")     val distanceKm: Double? = null,
    @Json(name = "delivered_count") val deliveredCount: Int? = null,
    @Json(name = "failed_count")    val failedCount: Int? = null,
    @Json(name = "courier_pay_total") val courierPayTotal: Double? = null,
    val currency: String? = null,
)
