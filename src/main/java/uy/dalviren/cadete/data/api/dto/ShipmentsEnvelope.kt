/*
 * Top-level response wrapper: an ok flag with an optional data payload or an optional error.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShipmentsEnvelope(
    val ok: Boolean,
    val data: ShipmentsData?,
    val error: ApiError?
)
