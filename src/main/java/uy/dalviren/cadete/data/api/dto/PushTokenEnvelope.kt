/*
 * Carries a required success flag and an ApiError defaulting to null.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class PushTokenEnvelope(
  public val ok: Boolean,
  public val error: ApiError? = null,
)
