/*
 * Holds Google authentication data in which only kind is required. All other fields default to
 * null when absent from the JSON.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GoogleAuthData(
    val kind: String,
    val token: String? = null,
    @Json(name = "expires_at") val expiresAt: String? = null,
    val courier: CourierBasic? = null,
    @Json(name = "applicant_token") val applicantToken: String? = null,
    val google: GoogleProfile? = null,
    val application: ApplicationDto? = null,
)
