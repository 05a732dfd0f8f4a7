package uy.dalviren.cadete.ui.nav

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.speech.tts.TextToSpeech
import java.util.Locale
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.location.LocationBus
import uy.dalviren.cadete.location.LocationForegroundService
import uy.dalviren.cadete.testing.AppTestBase
import uy.dalviren.cadete.ui.MainActivity

/** Navigation to shipment 103's dropoff (Ellauri 350, -34.9225 / -56.1588) on the stand-in's route, on duty. */
class NavigationScreenTest : AppTestBase() {
    private val locationManager get() = shadowOf(app.getSystemService(LocationManager::class.java))

    /** Sends the fix about once a second (real and virtual time) until [text] shows. */
    private fun fixesUntil(lat: Double, lng: Double, text: String) {
        repeat(15) {
            locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat; longitude = lng; accuracy = 10f; time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            idle(1_000)
            if (hasText(text)) return
            Thread.sleep(800)
        }
        waitForText(text)
    }

    @Test
    fun navigatesShowsManeuverReroutesOffRouteAndOffersPodOnArrival() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        ShadowTextToSpeech.addLanguageAvailability(Locale("es", "UY"))
        LocationBus.locations.resetReplayCache()
        backend.couriers.first()["is_on_duty"] = true
        signInAsCourier()
        ServiceLocator.prefs.isOnDuty = true
        launch(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_SHIPMENT_ID, 103L))
        // On duty the app starts the location service; the system's part is played by Robolectric.
        startService(LocationForegroundService::class.java, shadowOf(app).nextStartedService)
        click("Ir a la entrega")
        assertTrue(LocationBus.highRate.value)
        // The speech engine reports ready, as the system's does (Robolectric's never calls back).
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)

        fixesUntil(-34.9325, -56.1588, "Salí hacia el norte") // 1.1 km south: north, then arrive
        waitForText("Llegaste a Ellauri 350")
        // ~900 m east of the line for more than 5 s: a new route from there, north then left.
        fixesUntil(-34.9275, -56.1488, "Girá a la izquierda")
        fixesUntil(-34.9225, -56.1588, "¡Llegaste al destino!")
        assertTrue(ShadowTextToSpeech.getLastTextToSpeechInstance().let { shadowOf(it).spokenTextList }.contains("Llegaste a destino."))
        click("Marcar entregado")
        waitForText("No se pudo entregar")
    }
}
