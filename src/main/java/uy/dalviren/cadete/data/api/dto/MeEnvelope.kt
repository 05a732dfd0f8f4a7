/*
 * Me response wrapper: success flag, optional payload, optional error.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MeEnvelope(val ok: Boolean, val data: MeData?, val error: ApiError?)
