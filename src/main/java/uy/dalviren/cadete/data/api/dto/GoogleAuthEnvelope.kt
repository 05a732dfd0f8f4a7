package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Respuesta de auth/google. Only ok is required.
 */
@JsonClass(generateAdapter = true)
data class GoogleAuthEnvelope(
    val ok: Boolean,
    val data: GoogleAuthData?,
    val error: ApiError?,
)
