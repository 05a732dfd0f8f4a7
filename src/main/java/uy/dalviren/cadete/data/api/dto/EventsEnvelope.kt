/*
 * Top-level events reply: an ok flag with optional data and error.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EventsEnvelope(
    val ok: Boolean,
    val data: EventsData?,
    val error: ApiError?,
)
