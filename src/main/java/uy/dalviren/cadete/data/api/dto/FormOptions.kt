/*
 * Holds form choices: zone groups, plus vehicles and availabilities as lists of string lists.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FormOptions(
    @Json(name = "zone_groups") val zoneGroups: List<ZoneGroup>,
    val vehicles: List<List<String>>,
    val availabilities: List<List<String>>,
)
