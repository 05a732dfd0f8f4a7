package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Sobre de la respuesta: {@code {ok, data, error}}.
 */
@JsonClass(generateAdapter = true)
data class RouteEnvelope(
    val ok: Boolean,
    val data: RouteData?,
    val error: ApiError?,
)
