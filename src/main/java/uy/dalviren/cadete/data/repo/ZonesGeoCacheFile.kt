/*
 * Persisted form of the zone cache: response ETag plus its data.
 */
package uy.dalviren.cadete.data.repo

import com.squareup.moshi.JsonClass
import uy.dalviren.cadete.data.api.dto.ZonesGeoData

@JsonClass(generateAdapter = true)
data class ZonesGeoCacheFile(
    val etag: String?,
    val data: ZonesGeoData,
)
