package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Cuerpo de la solicitud de OTP por teléfono. `device_id` es obligatorio.
 */
@JsonClass(generateAdapter = true)
data class PhoneOtpRequestBody(
  val phone: String,
  @Json(name = "device_id") val deviceId: String,
)
