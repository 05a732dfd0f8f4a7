package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

// Envelope: {ok, data, error}.
@JsonClass(generateAdapter = true)
data class ApplicantMeEnvelope(
    val ok: Boolean,
    val data: ApplicantMeData?,
    val error: ApiError?,
)
