package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

/** Error de la API: `{"code": "...", "message": "..."}`, con `"errors": {campo:msg}` opcional. */
@JsonClass(generateAdapter = true)
data class ApiError(
    val code: String,
    val message: String,
    val errors: Map<String, String>? = null,
)
