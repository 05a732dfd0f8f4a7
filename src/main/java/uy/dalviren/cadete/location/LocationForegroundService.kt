package uy.dalviren.cadete.location

import android.Manifest
import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Bundle
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import uy.dalviren.cadete.CadeteApp
import uy.dalviren.cadete.R
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.nav.ArrivalWatcher
import uy.dalviren.cadete.notify.ShipmentNotifier
import uy.dalviren.cadete.util.GeoIntegrity

/**
 * Foreground service that tracks the device location periodically:
 * - idle (no shipment in transit): every `gpsIntervalS` from the preferences
 * - in transit:                    every `gpsIntervalTransitS` from the preferences
 * - arrival warning (highRate):    at most every [HIGH_RATE_INTERVAL_MS]
 *
 * Prefers Google FusedLocationProviderClient when Play Services is available;
 * otherwise falls back to the platform LocationManager.
 *
 * On each fix:
 *  1. Emits to [LocationBus.locations].
 *  2. Enqueues a position.
 *  3. Notifies [ArrivalWatcher] so it can advance the state machine.
 *
 * Also runs a pull-loop (server refresh) using the `pollIntervalS` preference.
 */
class LocationForegroundService : Service() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // GMS path
    private var fusedClient: FusedLocationProviderClient? = null
    private var fusedCallback: LocationCallback? = null

    // Legacy path
    private var locationManager: LocationManager? = null
    private var legacyListener: LocationListener? = null

    // Interval currently applied by the active location request; -1 = none.
    private var currentIntervalMs: Long = -1L
    // One startTracking at a time, so two callers cannot both pass the interval check.
    private val trackingLock = Mutex()

    override fun onCreate() {
        super.onCreate()
        // A service launched with startForegroundService must call startForeground soon after, so
        // it is done first in onCreate, before any other work.
        startForeground(NOTIFICATION_ID, buildNotification())
        startPolling()
        observeHighRate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startTracking()
        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent; the intent is never read here.
        return START_STICKY
    }

    override fun onDestroy() {
        // Listeners are removed before the scope is cancelled, so no further fixes launch work
        // into a cancelled scope.
        stopTracking()
        scope.cancel()
        super.onDestroy()
    }

    private fun observeHighRate() {
        scope.launch {
            LocationBus.highRate.collect {
                startTracking()
            }
        }
    }

    // --- Location tracking ---

    /**
     * Starts or restarts location tracking. No-op if the desired request interval
     * (capped by highRate) equals the one currently applied; otherwise stops and
     * starts the location request again.
     */
    internal fun startTracking() {
        scope.launch { trackingLock.withLock {
            val intervalMs = requestIntervalMs()
            // Early return keeps the running request when the interval has not changed, so
            // repeated calls from highRate emissions and from each fix do not restart tracking.
            if (intervalMs == currentIntervalMs) return@withLock
            // stopTracking resets currentIntervalMs to -1, so the new interval must be assigned
            // after it, not before.
            stopTracking()
            currentIntervalMs = intervalMs
            val gms = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this@LocationForegroundService)
            if (gms == ConnectionResult.SUCCESS) {
                startFused(intervalMs)
            } else {
                startLegacy(intervalMs)
            }
        } }
    }

    /** Removes whatever location listener is active. */
    private fun stopTracking() {
        fusedCallback?.let { fusedClient?.removeLocationUpdates(it) }
        fusedCallback = null
        legacyListener?.let { locationManager?.removeUpdates(it) }
        legacyListener = null
        currentIntervalMs = -1L
    }

    private fun startFused(intervalMs: Long) {
        val client = LocationServices.getFusedLocationProviderClient(this).also { fusedClient = it }
        // The fastest rate is half the interval, e.g. a 10_000 ms request may deliver fixes as
        // often as every 5_000 ms.
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, intervalMs)
            .setMinUpdateIntervalMillis(intervalMs / 2)
            .build()
        val callback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                result.lastLocation?.let { onNewLocation(it) }
            }
        }
        fusedCallback = callback
        try {
            client.requestLocationUpdates(request, callback, mainLooper)
        } catch (_: SecurityException) {
            // Location permission not granted: no interval is applied, so a later start retries.
            currentIntervalMs = -1L
        }
    }

    private fun startLegacy(intervalMs: Long) {
        val manager = ContextCompat.getSystemService(this, LocationManager::class.java)
        locationManager = manager
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                onNewLocation(location)
            }
            override fun onStatusChanged(
                provider: String?, status: Int, extras: Bundle?
            ) = Unit
            override fun onProviderEnabled(provider: String) = Unit
            override fun onProviderDisabled(provider: String) = Unit
        }
        legacyListener = listener
        try {
            // GPS and network requests share one listener, so fixes from both providers reach
            // onNewLocation; a distance of 0f means updates are by time only.
            try {
                manager?.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    intervalMs,
                    0f,
                    listener,
                    mainLooper
                )
            } catch (_: IllegalArgumentException) {
                // No GPS on this device: the network provider alone gives fixes.
            }
            manager?.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                intervalMs,
                0f,
                listener,
                mainLooper
            )
        } catch (_: SecurityException) {
            // Location permission not granted: no interval is applied, so a later start retries.
            currentIntervalMs = -1L
        } catch (_: IllegalArgumentException) {
            // Provider unavailable on this device (e.g. no GPS); ignore.
        }
    }

    private fun onNewLocation(location: Location) {
        // Publish the fix.
        LocationBus.locations.tryEmit(location)

        // Feed arrival state machine.
        scope.launch {
            // Exceptions are swallowed so a failure in the arrival logic does not escape the
            // launch and end the process.
            try {
                ArrivalWatcher.onLocation(applicationContext, location)
            } catch (_: Exception) {
            }
        }

        // Enqueue position.
        scope.launch {
            // Null when no shipment is in transit; the position is still enqueued.
            val shipmentId = findInTransitShipmentId()

            val batteryPct = readBatteryPercent()

            // Anti-fraud signals: mock location detection.
            val isMock = GeoIntegrity.isMockLocation(location)
            val signals = GeoIntegrity.signalsFor(applicationContext, isMock)

            ServiceLocator.actionRepository.enqueuePosition(
                lat = location.latitude,
                lng = location.longitude,
                accuracyM = if (location.hasAccuracy()) location.accuracy.toDouble() else null,
                speed = if (location.hasSpeed()) location.speed.toDouble() else null,
                battery = batteryPct,
                shipmentId = shipmentId,
                isMock = isMock,
                signals = signals
            )

            // Restart tracking if the desired interval differs from the applied one.
            val desired = requestIntervalMs()
            // Checked on every fix so a shipment entering or leaving transit switches the
            // interval, e.g. from gpsIntervalS to gpsIntervalTransitS.
            if (desired != currentIntervalMs) startTracking()
        }
    }

    // --- Shipment pull polling ---

    private fun startPolling() {
        scope.launch {
            while (isActive) {
                // Read on every pass so a changed preference applies from the next cycle; e.g. 60
                // gives 60_000 ms, and the first pull waits a full interval.
                val intervalMs = ServiceLocator.prefs.pollIntervalS.toLong() * 1000L
                delay(intervalMs)
                doPull()
            }
        }
    }

    private suspend fun doPull() {
        try {
            val result = ServiceLocator.shipmentRepository.refreshFromServer()

            // A failed refresh is ignored; the loop retries on the next cycle.
            if (result.isSuccess) {
                val outcome = result.getOrThrow()

                if (outcome.newRequested.isNotEmpty()) {
                    ShipmentNotifier.notifyNewShipments(applicationContext, outcome.newRequested)
                }

                if (outcome.cancelled.isNotEmpty()) {
                    ShipmentNotifier.notifyCancelled(applicationContext, outcome.cancelled)
                }
            }
        } catch (_: Exception) {
        }
    }

    // --- Helpers ---

    private suspend fun findInTransitShipmentId(): Long? =
        ServiceLocator.db.shipmentDao()
            .getFirstByState("in_transit")
            ?.id

    /**
     * GPS interval from settings: the in-transit value if any shipment is in transit,
     * otherwise the idle value.
     */
    private suspend fun currentIntervalSeconds(): Int {
        val inTransit = ServiceLocator.db.shipmentDao().getFirstByState("in_transit")
        return if (inTransit != null) {
            ServiceLocator.prefs.gpsIntervalTransitS
        } else {
            ServiceLocator.prefs.gpsIntervalS
        }
    }

    /**
     * The interval actually applied by the request: settings interval, capped at
     * 1 Hz while `highRate` is active (arrival warning).
     */
    private suspend fun requestIntervalMs(): Long {
        val settingsMs = currentIntervalSeconds() * 1000L
        // Example: a 5 s setting gives 5_000 ms, or 1_000 ms while highRate is on; minOf keeps a
        // setting already below 1 s.
        return if (LocationBus.highRate.value) minOf(settingsMs, HIGH_RATE_INTERVAL_MS) else settingsMs
    }

    private fun readBatteryPercent(): Int? =
        try {
            val battery = ContextCompat.getSystemService(this, BatteryManager::class.java)
            // Null when the BatteryManager service is unavailable or the query throws.
            battery?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        } catch (_: Exception) {
            null
        }

    private fun buildNotification(): Notification =
        NotificationCompat.Builder(this, CadeteApp.CHANNEL_DUTY)
            .setContentTitle("En reparto")
            .setContentText("Dalviren está siguiendo tu ubicación mientras estás en reparto.")
            .setSmallIcon(R.drawable.ic_stat_moto)
            .setOngoing(true)
            .build()

    /**
     * Returning null means the service cannot be bound; it is only started and stopped.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        // Negative, so no shipment's notice (its id is the shipment id) replaces the ongoing one.
        private const val NOTIFICATION_ID = -1001

        /** Maximum tracking rate (1 s) applied during the arrival warning. */
        private const val HIGH_RATE_INTERVAL_MS = 1_000L

        fun start(context: Context) {
            // Without location permission startForeground(type=location) throws (API 34), so the
            // service waits for a later start once the permission is granted.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) return
            val intent = Intent(context, LocationForegroundService::class.java)
            ContextCompat.startForegroundService(context, intent)
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, LocationForegroundService::class.java))
        }
    }
}
