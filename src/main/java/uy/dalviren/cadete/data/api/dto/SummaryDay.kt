package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * SummaryDayJsonAdapter never uses these defaults, because it seeds its own zeros and passes every
 * argument.
 */
@JsonClass(generateAdapter = true)
data class SummaryDay(
    val date: String,
    val delivered: Int,
    val failed: Int,
    @Json(name = "distance_km") val distanceKm: Double,
    val earnings: SummaryEarnings,
    // Reprogramados (casos pendientes a futuro). OPCIONALES: valen 0 cuando
    // el JSON no trae estos campos.
    val rescheduled: Int = 0,
    @Json(name = "rescheduled_courier") val rescheduledCourier: Int = 0,
)
