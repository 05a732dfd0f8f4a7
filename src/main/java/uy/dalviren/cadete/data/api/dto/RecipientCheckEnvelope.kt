/*
 * Holds a success flag plus a nullable result and a nullable ApiError for Moshi to read.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class RecipientCheckEnvelope(
  public val ok: Boolean,
  public val data: RecipientCheckResult?,
  public val error: ApiError?,
)
