package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Destino final de la ruta.
 */
@JsonClass(generateAdapter = true)
data class RouteFinalStop(
    val key: String? = null,
    val name: String,
    val street: String? = null,
    val city: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    @Json(name = "shipment_ids") val shipmentIds: List<Long> = emptyList(),
    @Json(name = "route_sequence") val routeSequence: Int = 0,
    @Json(name = "distance_m") val distanceM: Double? = null,
    @Json(name = "duration_s") val durationS: Double? = null,
)
