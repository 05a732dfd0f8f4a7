package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Respuesta de la solicitud de OTP por teléfono: indica si el código fue enviado.
 */
@JsonClass(generateAdapter = true)
data class PhoneOtpSentData(
  val sent: Boolean,
)
