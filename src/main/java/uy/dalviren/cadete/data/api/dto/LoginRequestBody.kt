package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Cuerpo del login con usuario y contraseña; los cuatro campos son obligatorios.
 */
@JsonClass(generateAdapter = true)
data class LoginRequestBody(
    val login: String,
    val password: String,
    @Json(name = "device_id") val deviceId: String,
    @Json(name = "device_name") val deviceName: String,
)
