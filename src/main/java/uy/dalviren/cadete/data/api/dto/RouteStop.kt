package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// Una parada del recorrido asignado al cadete.
@JsonClass(generateAdapter = true)
data class RouteStop(
    @Json(name = "shipment_id") val shipmentId: Long,
    val name: String,
    @Json(name = "route_sequence") val routeSequence: Int = 0,
    val state: String,
    val lat: Double?,
    val lng: Double?,
    @Json(name = "has_geo") val hasGeo: Boolean = false,
    val street: String?,
    val city: String?,
    // Monto COD esperado del pedido.
    @Json(name = "cod_amount") val codAmount: Double?,
    val currency: String?,
    // Compromiso horario de la entrega: `deadline_ts` es el instante y `deadline_label`
    // la etiqueta para mostrar. Nullable: un envío sin compromiso da null.
    @Json(name = "deadline_ts") val deadlineTs: Long? = null,
    @Json(name = "deadline_label") val deadlineLabel: String? = null,
    // Riesgo de llegar tarde a la entrega.
    @Json(name = "late_risk") val lateRisk: Boolean = false,
)
