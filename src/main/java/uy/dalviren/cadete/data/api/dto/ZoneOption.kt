package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

/** Zona elegible; label may be null or absent. */
@JsonClass(generateAdapter = true)
data class ZoneOption(
    val id: Long,
    val name: String,
    val label: String? = null,
)
