/*
 * App release data read from JSON with snake_case keys; both version codes and versionName are
 * required, while the URL and hash fields may be null.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VersionInfo(
    @Json(name = "version_code")     val versionCode: Int,
    @Json(name = "version_name")     val versionName: String,
    @Json(name = "min_version_code") val minVersionCode: Int,
    @Json(name = "apk_url")          val apkUrl: String?,
    val sha256: String?,
    // Link a Play Store.
    @Json(name = "play_url") val playUrl: String? = null,
)
