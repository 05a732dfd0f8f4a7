/*
 * Wraps a response: an ok flag, with optional duty data or error.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DutyEnvelope(
    val ok: Boolean,
    val data: DutyData?,
    val error: ApiError?,
)
