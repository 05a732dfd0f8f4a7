package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

/** Grupo de zonas con su nombre. */
@JsonClass(generateAdapter = true)
data class ZoneGroup(
    val name: String,
    val zones: List<ZoneOption>,
)
