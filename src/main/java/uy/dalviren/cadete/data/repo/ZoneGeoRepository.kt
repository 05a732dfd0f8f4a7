/*
 * Fetches the zone geometry with a conditional GET and keeps the last good response and its ETag
 * in a JSON file under filesDir. fetch reads the cache first and sends its ETag. It then reuses
 * the cached data on 304, stores a fresh body, or falls back to the cache when the response or
 * network fails.
 */
package uy.dalviren.cadete.data.repo

import android.content.Context
import java.io.File
import uy.dalviren.cadete.data.api.ApiService
import uy.dalviren.cadete.data.api.dto.ZonesGeoData
import uy.dalviren.cadete.util.AppMoshi

/** Repositorio de zonas. Cache GET con ETag en filesDir. */
class ZoneGeoRepository(
    private val api: ApiService,
    context: Context,
) {
    private val cacheFile = File(context.filesDir, "zones_geo.json")
    private val adapter = AppMoshi.instance.adapter(ZonesGeoCacheFile::class.java)

    /**
     * Returns null when the file is missing or cannot be parsed, so a corrupt cache acts like no
     * cache.
     */
    private fun readCache(): ZonesGeoCacheFile? {
        if (!cacheFile.exists()) return null
        return try {
            adapter.fromJson(cacheFile.readText())
        } catch (_: Exception) {
            null
        }
    }

    private fun writeCache(cache: ZonesGeoCacheFile) {
        try {
            adapter.toJson(cache).let { cacheFile.writeText(it) }
        } catch (_: Exception) {
            // Cache best-effort.
        }
    }

    /**
     * Envia el ETag del cache. 304 → usa el cache. OK → guarda ETag + data.
     * Si falla la red y hay cache, lo devuelve (degradación offline).
     */
    suspend fun fetch(): Result<ZonesGeoData> {
        val cached = readCache()
        return try {
            val response = api.zonesGeo(etag = cached?.etag)
            when {
                // A 304 with no cache is not isSuccessful (range 200–299), so it ends in the final
                // failure branch.
                response.code() == 304 && cached != null ->
                    Result.success(cached.data)
                response.isSuccessful -> {
                    val body = response.body()
                    val data = body?.data
                    if (body == null || !body.ok || data == null) {
                        cached?.let { Result.success(it.data) }
                            ?: Result.failure(Exception(body?.error?.message ?: "No se pudieron cargar las zonas"))
                    } else {
                        // A response without an ETag header is cached with a null etag.
                        val etag = response.headers()["ETag"]
                        writeCache(ZonesGeoCacheFile(etag = etag, data = data))
                        Result.success(data)
                    }
                }
                cached != null -> Result.success(cached.data)
                else -> Result.failure(Exception("No se pudieron cargar las zonas"))
            }
        } catch (e: Exception) {
            // Network or parsing exceptions also fall back to the cache when one exists.
            cached?.let { Result.success(it.data) } ?: Result.failure(e)
        }
    }
}
