/*
 * Holds the settings the server sends to the app: delivery proof requirements, GPS intervals in
 * seconds, app version bounds with an APK URL, polling interval and map navigation options.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only the last three properties have defaults, and the six non-null properties without one must
 * be present in the JSON; apk_url may be missing or null.
 */
@JsonClass(generateAdapter = true)
data class ServerConfig(
    @Json(name = "require_photo") val requirePhoto: Boolean,
    @Json(name = "require_signature") val requireSignature: Boolean,
    @Json(name = "gps_interval_s") val gpsIntervalS: Int,
    @Json(name = "gps_interval_transit_s") val gpsIntervalTransitS: Int,
    @Json(name = "min_app_version") val minAppVersion: Int,
    @Json(name = "latest_app_version") val latestAppVersion: Int,
    @Json(name = "apk_url") val apkUrl: String?,
    // Segundos entre polls.
    @Json(name = "poll_interval_s") val pollIntervalS: Int = 60,
    // Si falta la clave se asume navegación activa y sin plantilla de tiles.
    @Json(name = "navigation_enabled") val navigationEnabled: Boolean = true,
    @Json(name = "tile_url_template") val tileUrlTemplate: String? = null,
)
