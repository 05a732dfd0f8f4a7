/*
 * Holds the totals counts, distance and earnings; when the JSON omits them, the rescheduled counts
 * default to 0 and paid and pending to null.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SummaryTotals(
    val delivered: Int,
    val failed: Int,
    @Json(name = "distance_km") val distanceKm: Double,
    val earnings: SummaryEarnings,
    val rescheduled: Int = 0,
    @Json(name = "rescheduled_courier") val rescheduledCourier: Int = 0,
    val paid: SummaryEarnings? = null,
    val pending: SummaryEarnings? = null
)
