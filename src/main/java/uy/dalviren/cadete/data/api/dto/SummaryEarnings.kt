package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Ganancias del resumen: monto y moneda.
 */
@JsonClass(generateAdapter = true)
data class SummaryEarnings(
    val amount: Double,
    val currency: String?,
)
