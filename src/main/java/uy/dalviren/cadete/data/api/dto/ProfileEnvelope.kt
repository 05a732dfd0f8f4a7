/*
 * Holds an ok flag with optional profile data and an optional error.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileEnvelope(
  val ok: Boolean,
  val data: ProfileData?,
  val error: ApiError?,
)
