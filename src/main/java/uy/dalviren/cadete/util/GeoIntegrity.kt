package uy.dalviren.cadete.util

import android.content.Context
import android.location.Location
import android.os.Build

/**
 * Señales de que la ubicación puede ser falsa. Viajan como texto corto (`geo_signals` en los
 * eventos, `signals` en las posiciones) para que el servidor las revise.
 */
object GeoIntegrity {
    /** Recorrer los paquetes instalados es caro: el resultado se reusa por este tiempo. */
    private const val APPS_CHECK_TTL_MS = 10 * 60_000L

    @Volatile private var appsCheckedAtMs: Long? = null
    @Volatile private var mockAppsFound = false

    /** Lo mismo que LocationUtil: `isMock` desde API 31, `isFromMockProvider` antes. */
    fun isMockLocation(l: Location): Boolean =
        if (Build.VERSION.SDK_INT >= 31) l.isMock else @Suppress("DEPRECATION") l.isFromMockProvider

    /**
     * Señales separadas por coma: `mock_location` si el fix vino de un proveedor falso,
     * `mock_apps` si hay instalada una app que pide ACCESS_MOCK_LOCATION. Null si no hay ninguna.
     */
    fun signalsFor(context: Context, isMock: Boolean, nowMs: Long = System.currentTimeMillis()): String? {
        val checkedAt = appsCheckedAtMs
        if (checkedAt == null || nowMs - checkedAt >= APPS_CHECK_TTL_MS) {
            mockAppsFound = detectMockLocationApps(context)
            appsCheckedAtMs = nowMs
        }
        val signals = buildList {
            if (isMock) add("mock_location")
            if (mockAppsFound) add("mock_apps")
        }
        return signals.joinToString(",").ifEmpty { null }
    }
}
