package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

/** Cadete: id y nombre. */
@JsonClass(generateAdapter = true)
data class CourierBasic(
    val id: Long,
    val name: String,
)
