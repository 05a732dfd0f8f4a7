package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Respuesta de la solicitud de OTP por teléfono. Only ok is required.
 */
@JsonClass(generateAdapter = true)
data class PhoneOtpSentEnvelope(
  val ok: Boolean,
  val data: PhoneOtpSentData?,
  val error: ApiError?,
)
