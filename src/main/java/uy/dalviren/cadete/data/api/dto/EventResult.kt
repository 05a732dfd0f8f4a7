/*
 * Per-event outcome in the events reply: a client UUID, a status, and an optional state and
 * message.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EventResult(
    @Json(name = "client_uuid") val clientUuid: String,
    val status: String,
    @Json(name = "current_state") val currentState: String?,
    val message: String?,
)
