package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Envelope de la respuesta del resumen: `ok`, con `data` y/o `error`.
 */
@JsonClass(generateAdapter = true)
data class SummaryEnvelope(
    val ok: Boolean,
    val data: SummaryData?,
    val error: ApiError?,
)
