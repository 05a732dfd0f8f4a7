package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// ---------- Posiciones ----------

@JsonClass(generateAdapter = true)
data class OutgoingPosition(
    val ts: String,
    val lat: Double,
    val lng: Double,
    @Json(name = "accuracy_m") val accuracyM: Double?,
    val speed: Double?,
    val battery: Int?,
    @Json(name = "shipment_id") val shipmentId: Long?,
    /**
     * Telemetría de spoofing. `is_mock` = flag de ubicación simulada de ESTE fix (por-fix, a
     * diferencia del geo_mock del evento). `signals` = resumen breve de señales sospechosas.
     */
    @Json(name = "is_mock") val isMock: Boolean = false,
    val signals: String? = null,
)
