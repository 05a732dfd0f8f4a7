/*
 * Holds a token, a platform defaulting to "android" and an Int written under the JSON key
 * app_version.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class PushTokenRequestBody(
  public val token: String,
  public val platform: String = "android",
  @Json(name = "app_version")
  public val appVersion: Int,
)
