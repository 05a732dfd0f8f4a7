/*
 * Holds one server response payload: server time, shipments, and active ids, which default to an
 * empty list when absent.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShipmentsData(
    @Json(name = "server_time") val serverTime: String,
    val shipments: List<Shipment>,
    @Json(name = "active_ids") val activeIds: List<Long> = emptyList()
)
