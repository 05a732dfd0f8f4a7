package uy.dalviren.cadete.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

// ─── Without having to wake or turn on GPS ────────────────
/**
 * Last known fix Android has cached, trying the GPS provider first and then the
 * network provider. Works without waking the GPS.
 */
@Suppress("MissingPermission") // best-effort: we check permission internally.
fun lastKnownLocationOrNull(context: Context): Fix? {
    // Without fine-location permission no cached fix is read at all, so the caller gets null.
    val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED
    if (!granted) return null
    val lm = ContextCompat.getSystemService(context, LocationManager::class.java) ?: return null
    try {
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            // The first provider holding a fix wins, so a GPS fix is used even when an older
            // network fix exists.
            val last = lm.getLastKnownLocation(provider) ?: continue
            // Age is clamped to 0 when the fix time is ahead of the device clock.
            return Fix(
                lat = last.latitude,
                lng = last.longitude,
                accuracyM = if (last.hasAccuracy()) last.accuracy.toDouble() else null,
                ageS = ((System.currentTimeMillis() - last.time) / 1000).toInt().coerceAtLeast(0),
                isMock = if (Build.VERSION.SDK_INT >= 31) last.isMock else last.isFromMockProvider,
            )
        }
    } catch (e: SecurityException) {
    } catch (e: IllegalArgumentException) {
    }
    return null
}

/**
 * Reads the location with a maximum time. It returns a cached location if it is
 * recent and accurate enough; otherwise it asks the system for a current location
 * with high precision, giving up after [timeoutMs]. If no fresh location arrives,
 * the cached one (or null) is returned.
 */
@Suppress("MissingPermission") // best-effort: we check permission internally.
suspend fun freshLocationOrNull(context: Context, timeoutMs: Long = 15_000): Fix? {
    // A cached fix at most 60 s old and with accuracy of 50 m or better is
    // returned right away; otherwise a fresh fix is requested.
    val cached = lastKnownLocationOrNull(context)
    // A missing age or accuracy counts as failing the check, so such a fix is never returned
    // early.
    if (cached != null &&
        (cached.ageS ?: Int.MAX_VALUE) <= 60 &&
        (cached.accuracyM ?: Double.MAX_VALUE) <= 50
    ) return cached
    val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED
    // Without permission the cached value is already null here.
    if (!granted) return cached
    val client = LocationServices.getFusedLocationProviderClient(context)
    val cts = CancellationTokenSource()
    val loc: Location? = withTimeoutOrNull(timeoutMs) {
        // On timeout the coroutine is cancelled, which cancels the token and stops the pending
        // fused request.
        suspendCancellableCoroutine<Location?> { cont ->
            cont.invokeOnCancellation { cts.cancel() }
            // The isActive checks matter because a listener can fire after the timeout has already
            // cancelled the coroutine.
            try {
                client.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, cts.token)
                    .addOnSuccessListener { l -> if (cont.isActive) cont.resume(l) { _: Throwable -> } }
                    .addOnFailureListener { if (cont.isActive) cont.resume(null) { _: Throwable -> } }
            } catch (e: SecurityException) {
                if (cont.isActive) cont.resume(null) { _: Throwable -> }
            }
        }
    }
    // On timeout or failure the cached fix is returned even if it is stale or inaccurate.
    if (loc == null) return cached
    return Fix(
        lat = loc.latitude,
        lng = loc.longitude,
        accuracyM = if (loc.hasAccuracy()) loc.accuracy.toDouble() else null,
        ageS = ((System.currentTimeMillis() - loc.time) / 1000).toInt().coerceAtLeast(0),
        isMock = if (Build.VERSION.SDK_INT >= 31) loc.isMock else loc.isFromMockProvider,
    )
}
