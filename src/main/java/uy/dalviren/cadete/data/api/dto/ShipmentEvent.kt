/*
 * Holds one timestamped shipment event, with an optional note and actor, as read from JSON.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShipmentEvent(
    val type: String,
    @Json(name = "occurred_at") val occurredAt: String,
    val note: String?,
    val actor: String?
)
