/*
 * Request body carrying shipment ids, serialized as the JSON array shipment_ids.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RouteOrderRequestBody(
    @Json(name = "shipment_ids") val shipmentIds: List<Long>,
)
