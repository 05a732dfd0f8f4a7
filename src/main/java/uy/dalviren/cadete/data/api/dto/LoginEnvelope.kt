package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Respuesta del login (contraseña y OTP por teléfono). Only ok is required.
 */
@JsonClass(generateAdapter = true)
data class LoginEnvelope(
    val ok: Boolean,
    val data: LoginData?,
    val error: ApiError?,
)
