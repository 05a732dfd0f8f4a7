/*
 * Pairs a Profile with its FormOptions; both are required, non-null properties.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileData(
    val profile: Profile,
    val options: FormOptions,
)
