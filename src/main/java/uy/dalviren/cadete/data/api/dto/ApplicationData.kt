/*
 * Moshi payload wrapping one required, non-null application object.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApplicationData(
    val application: ApplicationDto,
)
