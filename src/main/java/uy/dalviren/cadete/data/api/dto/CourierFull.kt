package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Cadete según GET me. current_shift_id is null when no shift is open.
 */
@JsonClass(generateAdapter = true)
data class CourierFull(
    val id: Long,
    val name: String,
    @Json(name = "is_on_duty") val isOnDuty: Boolean,
    @Json(name = "current_shift_id") val currentShiftId: Long? = null,
)
