/*
 * Response payload holding an attachment's numeric id and status string.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AttachmentData(
    @Json(name = "attachment_id") val attachmentId: Long,
    val status: String,
)
