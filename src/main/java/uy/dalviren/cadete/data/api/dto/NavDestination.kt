/*
 * Holds a shipment's destination, where only name has a default, which is null.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NavDestination(
    @Json(name = "shipment_id") val shipmentId: Long,
    val name: String? = null,
    val lat: Double,
    val lng: Double,
)
