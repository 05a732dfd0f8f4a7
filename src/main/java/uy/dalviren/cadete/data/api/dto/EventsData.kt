package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Both keys are required, but an empty results array is accepted.
 */
@JsonClass(generateAdapter = true)
data class EventsData(
    val results: List<EventResult>,
    val shipment: Shipment,
)
