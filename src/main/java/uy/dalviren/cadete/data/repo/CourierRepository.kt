/*
 * Wraps three courier API calls (profile, duty toggle and a summary over a range) in Kotlin Result
 * values. Each call succeeds only when the HTTP response is successful, the body reports ok, and
 * data is present. Otherwise the failure carries the server's error message or a fixed Spanish
 * fallback, and thrown exceptions also become failures. refreshMe and setDuty also write server
 * values into SecurePrefs, so later prefs readers see what the server last returned.
 */
package uy.dalviren.cadete.data.repo

import uy.dalviren.cadete.data.api.ApiService
import uy.dalviren.cadete.data.api.dto.CourierFull
import uy.dalviren.cadete.data.api.dto.DutyRequestBody
import uy.dalviren.cadete.data.api.dto.ShiftSummary
import uy.dalviren.cadete.data.api.dto.SummaryData
import uy.dalviren.cadete.prefs.SecurePrefs
import uy.dalviren.cadete.util.nowIso

// -- Estado / turno -----------------------------------------------------------
class CourierRepository(private val api: ApiService, private val prefs: SecurePrefs) {

    /** Refresca el perfil ([ApiService.me]) y sincroniza el cache de prefs. */
    suspend fun refreshMe(): Result<CourierFull> {
        return try {
            val response = api.me()
            val body = response.body()
            // A 2xx status alone is not enough: ok must be true and data non-null, or the failure
            // branch runs with body possibly null.
            if (response.isSuccessful && body?.ok == true && body.data != null) {
                val data = body.data
                prefs.isOnDuty = data.courier.isOnDuty
                prefs.gpsIntervalS = data.config.gpsIntervalS
                prefs.gpsIntervalTransitS = data.config.gpsIntervalTransitS
                prefs.minAppVersion = data.config.minAppVersion
                prefs.pollIntervalS = data.config.pollIntervalS
                prefs.navigationEnabled = data.config.navigationEnabled
                prefs.tileUrlTemplate = data.config.tileUrlTemplate
                // A null shift id is written as -1L instead of being skipped, so a previously
                // cached id is always overwritten.
                prefs.currentShiftId = data.courier.currentShiftId ?: -1L
                Result.success(data.courier)
            } else {
                Result.failure(Exception(body?.error?.message ?: "No se pudo obtener el perfil"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun setDuty(onDuty: Boolean, lat: Double?, lng: Double?): Result<ShiftSummary?> {
        return try {
            // The coordinates are forwarded as given, nulls included, together with the current
            // time from nowIso.
            val response = api.duty(DutyRequestBody(onDuty, lat, lng, nowIso()))
            val body = response.body()
            if (response.isSuccessful && body?.ok == true && body.data != null) {
                // Only the duty flag is cached here; the shift id and config are written only by
                // refreshMe.
                prefs.isOnDuty = body.data.isOnDuty
                // The shift inside data may itself be null, hence the nullable success type.
                Result.success(body.data.shift)
            } else {
                Result.failure(Exception(body?.error?.message ?: "No se pudo cambiar el estado de reparto"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * from and to are passed to the API unchanged; no format check happens here.
     */
    suspend fun summary(from: String, to: String): Result<SummaryData> {
        return try {
            val response = api.summary(from, to)
            val body = response.body()
            if (response.isSuccessful && body?.ok == true && body.data != null) {
                Result.success(body.data)
            } else {
                Result.failure(Exception(body?.error?.message ?: "No se pudo obtener el resumen"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
