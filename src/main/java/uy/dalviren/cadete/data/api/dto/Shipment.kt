package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import uy.dalviren.cadete.util.FalseAsNull

/** Envío tal como lo devuelve la API. */
@JsonClass(generateAdapter = true)
data class Shipment(
    val id: Long,
    val name: String,
    val kind: String,
    val state: String,
    @Json(name = "write_date") @FalseAsNull val writeDate: String?,
    @Json(name = "scheduled_date") @FalseAsNull val scheduledDate: String?,
    // @FalseAsNull: la API puede enviar false en lugar de null.
    @FalseAsNull val deadline: String? = null,
    @Json(name = "deadline_ts") val deadlineTs: Long? = null,
    @Json(name = "deadline_label") val deadlineLabel: String? = null,
    @Json(name = "scheduled_label") val scheduledLabel: String? = null,
    @Json(name = "late_risk") val lateRisk: Boolean = false,
    val carrier: String?,
    val modality: String? = null,
    val agency: String? = null,
    @Json(name = "dispatch_agency") val dispatchAgency: String? = null,
    @Json(name = "needs_guide_photo") val needsGuidePhoto: Boolean = false,
    @Json(name = "dispatch_pay_freight") val dispatchPayFreight: Boolean = false,
    @Json(name = "package_count") val packageCount: Int?,
    val weight: Double?,
    @Json(name = "load_label") val loadLabel: String? = null,
    @Json(name = "cod_amount") val codAmount: Double?,
    val currency: String?,
    val instructions: String?,
    @Json(name = "requires_photo") val requiresPhoto: Boolean = false,
    @Json(name = "requires_signature") val requiresSignature: Boolean = false,
    @Json(name = "requires_document") val requiresDocument: Boolean = true,
    @Json(name = "tracking_url") val trackingUrl: String?,
    val pickup: Stop,
    val dropoff: Stop,
    @Json(name = "label_url") val labelUrl: String?,
    val events: List<ShipmentEvent>? = null,
    @Json(name = "route_sequence") val routeSequence: Int = 0,
    @Json(name = "courier_pay") val courierPay: Double? = null,
    @Json(name = "courier_pay_estimate") val courierPayEstimate: Double? = null,
    @Json(name = "courier_pay_currency") val courierPayCurrency: String? = null,
    @Json(name = "reschedule_count") val rescheduleCount: Int = 0,
    @Json(name = "reschedule_reason") val rescheduleReason: String? = null,
    @Json(name = "reschedule_slot") val rescheduleSlot: String? = null,
    @Json(name = "has_custody") val hasCustody: Boolean = false,
    @Json(name = "pod_geo_status") val podGeoStatus: String? = null,
    @Json(name = "recipient_name") val recipientName: String? = null,
    @Json(name = "sale_name") val saleName: String? = null,
)
