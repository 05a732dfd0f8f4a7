/*
 * Optional coordinates for an optimize request; either may be null.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OptimizeRequestBody(
    val lat: Double?,
    val lng: Double?,
)
