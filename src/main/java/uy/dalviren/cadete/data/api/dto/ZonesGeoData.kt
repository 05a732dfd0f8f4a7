package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

/** Zonas con sus polígonos. */
@JsonClass(generateAdapter = true)
data class ZonesGeoData(
    val zones: List<ZoneGeoItem>,
)
