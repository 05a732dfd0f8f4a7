package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Cuerpo de error de la solicitud de OTP por teléfono; `error` puede faltar.
 */
@JsonClass(generateAdapter = true)
data class PhoneOtpErrorBody(
  val error: ApiError?,
)
