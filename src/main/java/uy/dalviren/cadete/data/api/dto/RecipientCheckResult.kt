/*
 * Holds the outcome of a recipient check; only name may be omitted, defaulting to null.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecipientCheckResult(
    val valid: Boolean,
    val found: Boolean,
    @Json(name = "is_customer") val isCustomer: Boolean,
    val name: String? = null,
)
