/*
 * Request body that wraps the outgoing events list under the JSON key events.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EventsRequestBody(
    val events: List<OutgoingEvent>,
)
