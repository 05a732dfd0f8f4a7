/*
 * Payload of the me response: courier, server configuration and server time string.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MeData(
    val courier: CourierFull,
    val config: ServerConfig,
    @Json(name = "server_time") val serverTime: String,
)
