/*
 * Holds one zone's id, names, group and polygon geometry as triply nested number lists.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ZoneGeoItem(
    val id: Long,
    val name: String,
    val label: String?,
    val group: String,
    val polygons: List<List<List<Double>>>,
)
