/*
 * Holds from and to strings, per-day entries, totals and shipments, none of them nullable.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SummaryData(
    val from: String,
    val to: String,
    val days: List<SummaryDay>,
    val totals: SummaryTotals,
    val shipments: List<SummaryShipment>
)
