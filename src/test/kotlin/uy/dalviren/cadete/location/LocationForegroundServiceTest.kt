/*
 * Starts the app on duty under Robolectric and runs the location foreground service from the
 * intent the app recorded. It then drives the service with simulated GPS fixes and backend
 * changes. Each test checks an outcome through the backend or the notification manager: a fix
 * reaches the server as a position, a new shipment is notified on a poll, and a dwell at a pickup
 * followed by leaving asks whether the shipment was picked up. waitFor polls because the work runs
 * on the app's own threads.
 */
package uy.dalviren.cadete.location

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.testing.AppTestBase

/** The location service as MainActivity starts it on duty; fixes come from Robolectric's LocationManager. */
class LocationForegroundServiceTest : AppTestBase() {
    /**
     * A getter, not a stored value, so each use reads the shadow of the current app's
     * LocationManager.
     */
    private val locationManager get() = shadowOf(app.getSystemService(LocationManager::class.java))

    /**
     * timeMs can lie in the future, so a sequence of fixes looks spaced out without the test
     * having to wait.
     */
    private fun fix(lat: Double, lng: Double, timeMs: Long = System.currentTimeMillis()) =
        Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 20f; time = timeMs
            // Robolectric spaces deliveries by this clock, as the system does.
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() + (timeMs - System.currentTimeMillis()) * 1_000_000
        }

    private fun notifications() = app.getSystemService(NotificationManager::class.java)!!.activeNotifications.toList()
    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()

    /** Robolectric only records startForegroundService: the recorded intent is run as the system would. */
    private fun startOnDuty(): LocationForegroundService {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        // The backend's courier is put on duty with shift 1 before sign-in, so the app's refresh
        // agrees with the local on-duty flag set next.
        backend.couriers.first() += mapOf("is_on_duty" to true, "current_shift_id" to 1L)
        signInAsCourier()
        ServiceLocator.prefs.isOnDuty = true
        launch()
        // The trip's refresh takes the server's state and config (a 60 s poll): a 1 s poll after it.
        waitFor(15_000) { ServiceLocator.prefs.currentShiftId == 1L }
        // Set only after shift 1 has arrived, because that refresh writes the poll interval from
        // the server's config.
        ServiceLocator.prefs.pollIntervalS = 1
        // Takes the next recorded service start, which the test expects to be the location
        // service's intent.
        val intent = shadowOf(app).nextStartedService
        val service = startService(LocationForegroundService::class.java, intent)
        assertEquals("En reparto", shadowOf(service).lastForegroundNotification.title())
        // The service registers its GPS listener asynchronously; fixes simulated before that would
        // reach no one.
        waitFor(15_000) { locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty() }
        return service
    }

    @Test
    fun fixIsQueuedAndSentAsPosition() {
        startOnDuty()
        locationManager.simulateLocation(fix(-34.9011, -56.1645))
        waitFor(15_000) { backend.positions.any { it["lat"] == -34.9011 && it["lng"] == -56.1645 } }
    }

    @Test
    fun newShipmentIsNotifiedOnNextPoll() {
        startOnDuty()
        val id = backend.addShipment()
        waitFor(15_000) { notifications().any { it.notification.title() == "Envío nuevo" && it.id == id.toInt() } }
    }

    @Test
    fun stayingAtPickupThenLeavingAsksAndSiRetireSendsPickedUp() {
        startOnDuty()
        // Waits until shipment 102 is in the local cache, so fixes near its pickup have a target;
        // runCatching keeps a failed read from ending the wait.
        waitFor(15_000) { runCatching { kotlinx.coroutines.runBlocking { ServiceLocator.shipmentRepository.getAllCached() } }.getOrNull().orEmpty().any { it.id == 102L } }
        val t0 = System.currentTimeMillis()
        // Shipment 102 (accepted) is picked up at the depot: 30 s there, then 1 km away.
        for ((lat, t) in listOf(-34.8875 to t0, -34.8876 to t0 + 30_000, -34.8975 to t0 + 40_000)) {
            locationManager.simulateLocation(fix(lat, -56.1525, t))
            // Idling lets each fix be handled before the next one is simulated.
            idle(500)
        }
        var ask: Notification? = null
        // Finds the notification by the id ArrivalNotifier derives from shipment 102 and keeps it
        // for the checks below.
        waitFor(15_000) { notifications().firstOrNull { it.id == uy.dalviren.cadete.notify.ArrivalNotifier.notificationId(102) }?.notification?.also { ask = it } != null }
        assertEquals("¿Ya retiraste?", ask!!.title())
        val yes = ask!!.actions.first { it.title == "Sí, retiré" }
        // Sending the action's PendingIntent runs the same path as tapping "Sí, retiré".
        yes.actionIntent.send()
        waitFor(15_000) { backend.events.any { it["shipment_id"] == 102L && it["type"] == "picked_up" } }
        // The picked_up event moves shipment 102 from accepted to in_transit on the backend.
        assertEquals("in_transit", backend.shipment(102)!!["state"])
    }
}
