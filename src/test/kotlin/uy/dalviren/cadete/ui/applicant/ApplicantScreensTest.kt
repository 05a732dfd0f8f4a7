/*
 * Signs in through GoogleSignInStub as the seed applicant and drives the application form and
 * status screens. A photo goes through the camera intent: the test reads the output Uri from the
 * started intent, writes a JPEG to the matching file and answers RESULT_OK through the activity's
 * result registry. Backend state is set before launch and the stored application is read back
 * after sending.
 */
package uy.dalviren.cadete.ui.applicant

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
import stubs.BackendStub
import stubs.GoogleSignInStub
import uy.dalviren.cadete.testing.AppTestBase

/** The applicant's form and status screens, from the Google sign-in on, against the backend stand-in. */
class ApplicantScreensTest : AppTestBase() {
    private val email = BackendStub.APPLICANT_EMAIL

    /**
     * The stub is installed before launch so the Google button completes sign-in.
     */
    private fun signInAsApplicant() {
        GoogleSignInStub.install(app, email)
        launch()
        click("Registrarme o entrar con Google")
    }

    /**
     * The camera app writes a small JPEG into the FileProvider file it was handed and answers OK; with [recreate],
     * the activity is recreated from its saved state while the camera is open.
     */
    private fun takePhoto(button: String, recreate: Boolean = false) {
        click(button)
        // The button must have started an image capture for result; its intent carries the output
        // Uri.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        val uri = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // The Uri's last segment names the file under cache/camera_captures; a 64x48 bitmap at
        // quality 90 is written there before the result arrives.
        File(File(app.cacheDir, "camera_captures"), uri.lastPathSegment!!).outputStream()
            .use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Recreating between the capture and its result checks that the pending capture survives
        // in saved state; the result then goes to the new activity's registry under the original
        // request code.
        if (recreate) recreateFromSavedState()
        activity.activityResultRegistry.dispatchResult(started.requestCode, Activity.RESULT_OK, Intent())
        idle()
    }

    private fun fillForm(document: String) {
        waitForText("Ana Suárez") // the name comes from applicant/me (the Google account)
        typeInto("Documento", document)
        typeInto("Teléfono", "099 123 456")
        // Selects the whole Montevideo Sur group (0 of its 3 zones chosen before), which is sent
        // as zone ids 1, 2 and 3.
        click("Montevideo Sur 0/3")
        click("Moto")
    }

    @Test
    fun formIsSentWithItsPhotos() {
        signInAsApplicant()
        // This document number is accepted; "1.234.567-0" in the field-error test is refused as
        // "Cédula inválida".
        fillForm("4.567.890-5")
        takePhoto("Foto del documento")
        takePhoto("Foto de la libreta")
        waitForText("Foto de la libreta ✓")
        click("Enviar")
        waitForText("Estado: submitted")
        assertTrue(hasText("Foto del documento recibida") && hasText("Foto de la libreta recibida"))
        val sent = backend.application(email)!!
        assertEquals(listOf("4.567.890-5", "moto", listOf(1.0, 2.0, 3.0), true, true),
            listOf(sent["document_number"], sent["vehicle"], sent["zone_ids"], sent["has_document_photo"], sent["has_license_photo"]))
    }

    @Test
    fun photosOutliveARecreationWhileTheCameraIsOpen() {
        signInAsApplicant()
        waitForText("Ana Suárez")
        takePhoto("Foto del documento")
        takePhoto("Foto de la libreta", recreate = true)
        waitForText("Foto de la libreta ✓")
        assertTrue(hasText("Foto del documento ✓"))
    }

    @Test
    fun serverFieldErrorIsShown() {
        signInAsApplicant()
        fillForm("1.234.567-0")
        click("Enviar")
        waitForText("Cédula inválida")
        assertTrue(hasText("Revisá los datos del formulario"))
        // A refused form leaves no application stored.
        assertEquals(null, backend.application(email))
    }

    @Test
    fun statusShownThenReapplyOnPrefilledFormAndLogout() {
        backend.setApplicationState(email, "rejected")
        // The stored document number must reappear prefilled in the reapply form.
        backend.application(email)!!["document_number"] = "45678905"
        signInAsApplicant()
        waitForText("Estado: rejected")
        click("Volver a postular")
        waitForText("45678905")
        // Back from the form returns to the status screen.
        activity.onBackPressedDispatcher.onBackPressed()
        waitForText("Estado: rejected")
        click("Salir")
        waitForText("Registrarme o entrar con Google")
    }

    @Test
    fun approvalShowsDialogOnceThenSignsInAsCourier() {
        backend.setApplicationState(email, "submitted")
        signInAsApplicant()
        waitForText("Estado: submitted")
        // Approval happens while the app runs. After a relaunch the dialog shows once; after "Más
        // tarde" and another relaunch it doesn't show again.
        backend.setApplicationState(email, "approved")
        controller!!.pause().stop().destroy()
        launch()
        waitForText("¡Postulación aprobada!")
        click("Más tarde")
        controller!!.pause().stop().destroy()
        launch()
        waitForText("Estado: approved")
        assertFalse(hasText("¡Postulación aprobada!"))
        click("Entrar como cadete con Google")
        // The same Google account now signs in as a courier, greeted as Ana.
        waitForText("¡Hola, Ana", substring = true)
    }
}
