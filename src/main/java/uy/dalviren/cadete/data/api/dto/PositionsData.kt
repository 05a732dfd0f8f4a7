package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

/** Resultado del envío de posiciones; la app no lee sus campos. */
@JsonClass(generateAdapter = true)
data class PositionsData(
    val accepted: Int? = null,
)
