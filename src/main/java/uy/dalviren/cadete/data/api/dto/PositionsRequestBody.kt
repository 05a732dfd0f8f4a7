/*
 * Request body carrying outgoing positions and an optional push status, sent under the key
 * push_status.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PositionsRequestBody(
    val positions: List<OutgoingPosition>,
    @Json(name = "push_status") val pushStatus: String? = null,
)
