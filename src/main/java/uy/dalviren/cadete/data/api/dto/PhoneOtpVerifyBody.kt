package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Cuerpo de la verificación del OTP por teléfono.
 */
@JsonClass(generateAdapter = true)
data class PhoneOtpVerifyBody(
  val phone: String,
  val code: String,
  @Json(name = "device_id") val deviceId: String,
)
