/*
 * Top-level response wrapper that pairs an ok flag with optional data or error.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApplicationEnvelope(
    val ok: Boolean,
    val data: ApplicationData?,
    val error: ApiError?
)
