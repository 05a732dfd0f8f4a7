/*
 * Runs the home screen flows after openTrip signs in and launches MainActivity: accepting every
 * requested shipment, taking and uploading the guide photo through the camera intent, and starting
 * and then ending a trip. Each flow is checked against the backend's events, attachments or
 * shifts.
 */
package uy.dalviren.cadete.ui.trip

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import uy.dalviren.cadete.testing.AppTestBase

/** The home screen (today's trip) as the courier uses it, against the backend stand-in. */
class TripScreenTest : AppTestBase() {

    private fun openTrip() {
        signInAsCourier()
        launch()
        waitForText("¡Hola, Juan!")
    }

    @Test
    fun acceptAllSendsAcceptedForEachRequested() {
        openTrip()
        waitForText("Por aceptar (2)")
        click("Aceptar todos")
        // First the "Por aceptar" section must disappear, then the server must hold accepted
        // events for both requested shipments, 101 and 108.
        waitFor(15_000, "section still shown") { !hasText("Por aceptar", substring = true) }
        waitFor(15_000, "accepted events not received") {
            backend.events.filter { it["type"] == "accepted" }.map { it["shipment_id"] }.toSet() == setOf(101L, 108L)
        }
        assertEquals("accepted", backend.shipment(101)!!["state"])
    }

    @Test
    fun guidePhotoIsTakenAndUploaded() {
        openTrip()
        waitForText("Foto de guía pendiente")
        click("Sacar foto")
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        // The camera app writes the picture into the FileProvider file it was handed.
        val uri = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // The file lives in cacheDir/camera_captures under the URI's last segment, the name the
        // app handed the camera.
        val file = File(File(app.cacheDir, "camera_captures"), uri.lastPathSegment!!)
        file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Reports success to the activity, which then reads that file and uploads it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        waitFor(15_000, "guide section still shown") { !hasText("Foto de guía pendiente") }
        waitFor(15_000, "attachment not received") { backend.attachments.any { it["shipment_id"] == 105L && it["kind"] == "photo_delivery" } }
        // Once uploaded, the capture file has been deleted.
        assertFalse(file.exists())
    }

    @Test
    fun startThenFinishTripShowsShiftSummary() {
        openTrip()
        click("Comenzar viaje")
        waitForText("Terminar viaje")
        // A started shift shows ended_at false in the backend's list until the trip ends.
        assertTrue(backend.shifts.any { it["ended_at"] == false })
        click("Terminar viaje")
        waitForText("¿Terminar el viaje?")
        click("Terminar")
        waitForText("Resumen del turno")
        assertTrue(backend.shifts.none { it["ended_at"] == false })
        click("Aceptar")
        waitForText("Comenzar viaje")
        assertFalse(hasText("Resumen del turno"))
    }
}
