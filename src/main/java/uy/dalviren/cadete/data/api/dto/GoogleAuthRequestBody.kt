package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Cuerpo del login con Google: el id_token de Google Sign-In y el dispositivo.
 */
@JsonClass(generateAdapter = true)
data class GoogleAuthRequestBody(
    @Json(name = "id_token") val idToken: String,
    @Json(name = "device_id") val deviceId: String,
    @Json(name = "device_name") val deviceModel: String? = null,
)
