package uy.dalviren.cadete.ui

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.BackendStub
import stubs.GoogleSignInStub
import uy.dalviren.cadete.testing.AppTestBase

/** The start of the app as a user meets it: session, sign-in, session guard, update, notification. */
class MainActivityTest : AppTestBase() {

    @Test
    fun loggedOutShowsSignIn() {
        launch()
        waitForText("Enviarme el código")
        assert(hasText("Registrarme o entrar con Google"))
    }

    @Test
    fun phoneCodeSignInReachesTrip() {
        launch()
        typeInto("Tu número (sin el +598)", "99123456")
        click("Enviarme el código")
        waitForText("Código de 6 dígitos")
        typeInto("Código de 6 dígitos", "000000")
        click("Ingresar")
        waitForText("Código incorrecto o vencido")
        typeInto("Código de 6 dígitos", backend.lastOtpCode(BackendStub.COURIER_PHONE)!!)
        click("Ingresar")
        waitForText("¡Hola, Juan!")
    }

    @Test
    fun googleSignInAsCourierReachesTrip() {
        GoogleSignInStub.install(app, BackendStub.COURIER_EMAIL)
        launch()
        click("Registrarme o entrar con Google")
        waitForText("¡Hola, Juan!")
    }

    @Test
    fun googleSignInAsApplicantReachesApplication() {
        GoogleSignInStub.install(app, BackendStub.APPLICANT_EMAIL)
        launch()
        click("Registrarme o entrar con Google")
        waitForText("Postulación")
    }

    @Test
    fun unauthorizedReturnsToSignIn() {
        // The session is set up before launch, and revoking it on the backend sends the launched
        // app back to sign-in.
        signInAsCourier()
        backend.revokeTokens()
        launch()
        waitForText("Enviarme el código")
    }

    @Test
    fun upgradeRequiredShowsUpdateScreenAndInstalls() {
        signInAsCourier()
        // Raising the minimum to 62 makes the update required; the optional-update test raises
        // only version_code.
        backend.minVersionCode = 62
        backend.versionInfo["version_code"] = 62
        launch()
        waitForText("Actualizá la app")
        // Drops activities started so far, so the next one taken is the installer's.
        shadowOf(app).clearNextStartedActivities() // the start-up permission request
        click("Descargar actualización")
        val install = waitForStartedActivity()
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun optionalUpdatePostponedIsNotOfferedAgain() {
        signInAsCourier()
        backend.versionInfo["version_code"] = 62
        launch()
        waitForText("Hay una versión nueva")
        click("Más tarde")
        // Pause and resume rerun the activity's resume path; a second second of idling must still
        // not offer the postponed version.
        controller!!.pause().resume()
        idle(1000)
        assertFalse(hasText("Hay una versión nueva"))
    }

    @Test
    fun notificationShipmentExtraOpensShipment() {
        signInAsCourier()
        // The extra opens shipment 102, whose screen shows its code DS-000102.
        launch(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_SHIPMENT_ID, 102L))
        waitForText("DS-000102", substring = true)
    }

    private fun waitForStartedActivity(): Intent {
        // Up to 100 polls, each idling 100 ms, about ten seconds in all.
        repeat(100) {
            shadowOf(app).nextStartedActivity?.let { return it }
            idle(100)
        }
        throw AssertionError("no activity started; texts: ${texts()}")
    }
}
