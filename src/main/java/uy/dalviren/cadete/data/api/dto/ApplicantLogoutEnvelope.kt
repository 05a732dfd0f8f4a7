package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

/** Respuesta de logout del postulante: `ok` y un `error` opcional. */
@JsonClass(generateAdapter = true)
data class ApplicantLogoutEnvelope(val ok: Boolean, val error: ApiError?)
