/*
 * Logout response: a required success flag and an optional error.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LogoutEnvelope(val ok: Boolean, val error: ApiError?)
