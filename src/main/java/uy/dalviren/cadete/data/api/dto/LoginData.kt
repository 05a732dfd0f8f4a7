package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Sesión del cadete: token y datos básicos. expires_at may be absent.
 */
@JsonClass(generateAdapter = true)
data class LoginData(
    val token: String,
    val courier: CourierBasic,
    @Json(name = "expires_at") val expiresAt: String? = null,
)
