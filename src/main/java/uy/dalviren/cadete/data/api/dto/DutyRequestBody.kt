/*
 * Request body for a duty change: the on-duty flag, optional coordinates and the value sent as
 * occurred_at.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DutyRequestBody(
    @Json(name = "on_duty") val onDuty: Boolean,
    val lat: Double?,
    val lng: Double?,
    @Json(name = "occurred_at") val occurredAt: String,
)
