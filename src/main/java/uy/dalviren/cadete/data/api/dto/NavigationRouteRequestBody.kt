/*
 * Holds a navigation route request; shipmentId serializes as shipment_id, and heading and target
 * default to null when omitted.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NavigationRouteRequestBody(
    @Json(name = "shipment_id") val shipmentId: Long,
    val from: NavigationRouteFrom,
    val heading: Double? = null,
    val target: String? = null,
)
