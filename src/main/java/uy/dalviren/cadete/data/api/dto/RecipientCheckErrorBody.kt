package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Only error exists, so any other keys in the body are ignored.
 */
@JsonClass(generateAdapter = true)
data class RecipientCheckErrorBody(
    val error: ApiError?,  // nullable → Moshi no falla si error es null o ausente
)
