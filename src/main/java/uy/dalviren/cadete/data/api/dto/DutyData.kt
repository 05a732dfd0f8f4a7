/*
 * Holds the duty state read from JSON: an on-duty flag and an optional shift summary.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DutyData(
    @Json(name = "is_on_duty") val isOnDuty: Boolean,
    val shift: ShiftSummary? = null,
)
