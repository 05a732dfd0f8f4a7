package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Tramo de la ruta hacia una parada.
 */
@JsonClass(generateAdapter = true)
data class RouteLeg(
    @Json(name = "to_shipment_id") val toShipmentId: Long? = null,
    @Json(name = "route_sequence") val routeSequence: Int = 0,
    @Json(name = "distance_m") val distanceM: Double? = null,
    @Json(name = "duration_s") val durationS: Double? = null,
    val geometry: String? = null,
    /** `deadline` del destino de este tramo (null si no se conoce). */
    @Json(name = "deadline_ts") val deadlineTs: Long? = null,
    /** true si hay riesgo de llegar tarde. */
    @Json(name = "late_risk") val lateRisk: Boolean = false,
    /** true en el tramo final de la ruta. */
    val final: Boolean = false,
)
