/*
 * Moshi payload of Google profile, form options and an optional application.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApplicantMeData(
    val google: GoogleProfile,
    val application: ApplicationDto?,
    val options: FormOptions,
)
