/*
 * Response wrapper pairing an ok flag with optional attachment data or an error.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AttachmentEnvelope(
    val ok: Boolean,
    val data: AttachmentData?,
    val error: ApiError?,
)
