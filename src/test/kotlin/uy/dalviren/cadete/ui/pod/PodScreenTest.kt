/*
 * Exercises proof of delivery against the backend: openPod signs in, opens a shipment through the
 * notification extra, taps "Entregar" and feeds one GPS fix with 8 m accuracy, after which each
 * test completes a delivery, failure or reschedule and checks the server's shipment state and
 * events. doubleTap fires a button's click action twice before the UI can react, and
 * assertSentOnce then waits for the pending-event queue to drain and checks that the server holds
 * exactly one event of that type for shipment 103, so together they guard against duplicate sends.
 */
package uy.dalviren.cadete.ui.pod

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.testing.AppTestBase
import uy.dalviren.cadete.ui.MainActivity
import uy.dalviren.cadete.util.RescheduleDates

/** Proof of delivery and what can be done from it: failed delivery and reschedule. */
class PodScreenTest : AppTestBase() {

    @Test
    fun deliveryWithDocumentReachesServer() {
        openPod(103, -34.9225, -56.1588)
        click("Recibe el destinatario")
        typeInto("Cédula", "4.123.456-3")
        // Entering the recipient's document shows the match confirmation before continuing.
        waitForText("✓ Lucía Fernández — titular")
        click("Continuar")
        waitForText("Entrega registrada")
        assertEquals("delivered", backend.shipment(103)!!["state"])
        // The document is sent without dots or dash: "4.123.456-3" becomes "41234563".
        assertEquals("41234563", backend.events.last { it["type"] == "delivered" }["recipient_document"])
    }

    @Test
    fun codDeliveryGoesThroughReviewAndSendsAmount() {
        // Shipment 102 is moved to in_transit before it is delivered; its delivery goes through a
        // review step where the collected amount is entered.
        backend.updateShipment(102, "state" to "in_transit")
        openPod(102, -34.9003, -56.1772)
        click("Recibe otra persona")
        typeInto("Cédula", "19876547")
        click("Continuar")
        waitForText("Revisá antes de confirmar")
        // "1.850" uses the dot as a thousands separator and is sent as 1850.0.
        typeInto("Monto cobrado", "1.850")
        click("CONFIRMAR ENTREGA")
        waitForText("Entrega registrada")
        val cod = backend.events.single { it["type"] == "cod_collected" }
        assertEquals(1850.0, cod["cod_collected"])
        assertEquals("applied", cod["status"])
        assertEquals("delivered", backend.shipment(102)!!["state"])
    }

    @Test
    fun deliveryRejectedByServerShowsRejection() {
        openPod(103, -34.9225, -56.1588)
        // The server cancels the shipment after the screen has opened, so the delivery sent next
        // is refused and the rejection is shown instead of success.
        backend.updateShipment(103, "state" to "cancelled")
        click("Recibe el destinatario")
        typeInto("Cédula", "41234563")
        click("Continuar")
        waitForText("Entrega rechazada")
        assertTrue(hasText("El envío fue cancelado"))
        assertFalse(hasText("Entrega registrada"))
    }

    @Test
    fun failedDeliveryNeedsNoteForOtherAndIsSent() {
        openPod(103, -34.9225, -56.1588)
        click("No se pudo entregar")
        click("Otro motivo")
        // With "Otro motivo" chosen and no note, save stays disabled; picking a listed reason then
        // lets it be saved.
        assertFalse(isEnabled("GUARDAR"))
        click("No hay nadie en el domicilio")
        doubleTap("GUARDAR")
        waitFor { backend.shipment(103)!!["state"] == "failed" }
        // The chosen reason is sent as its code: "No hay nadie en el domicilio" becomes "absent".
        assertEquals("absent", backend.events.last { it["type"] == "failed" }["reason_code"])
        assertSentOnce("failed")
    }

    @Test
    fun failedDeliveryPhotoOutlivesARecreationWhileTheCameraIsOpen() {
        openPod(103, -34.9225, -56.1588)
        click("No se pudo entregar")
        click("TOMAR EVIDENCIA (OPCIONAL)")
        val camera = shadowOf(activity).nextStartedActivityForResult
        // The activity is rebuilt from saved state while the camera is open, and the result is
        // then dispatched to the new activity's registry under the old request code; the ready
        // label shows that the pending photo survived.
        recreateFromSavedState()
        activity.activityResultRegistry.dispatchResult(camera.requestCode, Activity.RESULT_OK, Intent())
        waitForText("EVIDENCIA LISTA ✓")
    }

    @Test
    fun rescheduleSendsDateAndSlot() {
        openPod(103, -34.9225, -56.1588)
        click("Reprogramar")
        click("Tarde (13-21)")
        click("Pedido del cliente")
        doubleTap("REPROGRAMAR")
        waitForText("Entrega reprogramada")
        waitFor { backend.shipment(103)!!["state"] == "rescheduled" }
        // No date is picked, so the date sent is today plus one day, and the afternoon slot goes
        // as "pm".
        assertEquals(RescheduleDates.addDays(RescheduleDates.today(), 1), backend.shipment(103)!!["scheduled_date"])
        assertEquals("pm", backend.shipment(103)!!["reschedule_slot"])
        assertSentOnce("rescheduled")
    }

    /** Two taps within one frame, as a quick double tap lands before the screen changes. */
    private fun doubleTap(text: String) {
        // Takes the last matching clickable and calls its OnClick action directly twice, with no
        // frame between, so the second call reaches the handler before any state change could hide
        // the button.
        val onClick = clickables(text).last().config[SemanticsActions.OnClick].action!!
        onClick()
        onClick()
        idle()
    }

    /** Once the queue is empty (its next sync sends what the first one left), the server got [type] once. */
    private fun assertSentOnce(type: String) {
        // Waits until the local pending-event table lists no shipment ids, so any duplicate left
        // for a later sync would already have reached the server before the count.
        waitForSync { runBlocking { ServiceLocator.db.pendingEventDao().getShipmentIdsWithPending() }.isEmpty() }
        assertEquals(1, backend.events.count { it["shipment_id"] == 103L && it["type"] == type })
    }

    /** Opens the shipment from a notification, taps "Entregar" and feeds a precise GPS fix there. */
    private fun openPod(id: Long, lat: Double, lng: Double) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        signInAsCourier()
        launch(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_SHIPMENT_ID, id))
        waitForText("DS-000$id")
        click("Entregar")
        waitForText("¿Quién recibe?")
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 8f; time = System.currentTimeMillis()
            elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        waitForText("Ubicación lista (±8 m)")
    }

    private fun isEnabled(text: String): Boolean =
        clickables(text).last().config.getOrNull(SemanticsProperties.Disabled) == null
}
