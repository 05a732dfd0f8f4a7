/*
 * Defines the JSON body of one outgoing event. Only client_uuid, type and occurred_at are
 * required, and the timestamp is carried as a plain string. Location, recipient, payment and
 * rescheduling fields are nullable and default to null, so each event fills in only the fields
 * that apply to it.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OutgoingEvent(
    @Json(name = "client_uuid")    val clientUuid: String,
    val type: String,
    @Json(name = "occurred_at")    val occurredAt: String,
    val lat: Double? = null,
    val lng: Double? = null,
    @Json(name = "accuracy_m")     val accuracyM: Double? = null,
    val note: String? = null,
    @Json(name = "reason_code")    val reasonCode: String? = null,
    @Json(name = "signer_name")    val signerName: String? = null,
    @Json(name = "cod_collected")  val codCollected: Double? = null,
    // Datos del receptor
    @Json(name = "recipient_name")              val recipientName: String? = null,
    @Json(name = "recipient_document")         val recipientDocument: String? = null,
    @Json(name = "recipient_document_type")     val recipientDocumentType: String? = null,
    @Json(name = "recipient_document_capture")  val recipientDocumentCapture: String? = null,
    @Json(name = "geo_age_s")
    val geoAgeS: Int? = null,
    @Json(name = "app_version")  val appVersion: Int? = null,
    @Json(name = "geo_mock")     val geoMock: Boolean? = null,
    @Json(name = "geo_signals")  val geoSignals: String? = null,
    // Reprogramación con slot
    @Json(name = "new_scheduled_date") val newScheduledDate: String? = null,
    val slot: String? = null,
    @Json(name = "freight_paid")   val freightPaid: Double? = null,
    @Json(name = "courier_price")  val courierPrice: Double? = null,
)
