package uy.dalviren.cadete.ui.account

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import uy.dalviren.cadete.testing.AppTestBase

/** The account screen from the trip's menu, against the backend stand-in. */
class AccountScreenTest : AppTestBase() {
    private fun profile() = backend.couriers.first()["profile"] as Map<*, *>

    private fun openAccount() {
        signInAsCourier()
        launch()
        click("Menú")
        click("Cuenta y dispositivo")
        waitForText("Guardar contacto")
    }

    @Test
    fun phoneEditIsSaved() {
        openAccount()
        waitForText("099123456") // fetched from me/profile
        typeInto("Teléfono", "098 765 432")
        click("Guardar contacto")
        waitForText("Guardado")
        assertEquals("098 765 432", profile()["phone"])
    }

    @Test
    fun zonesAreSaved() {
        openAccount()
        click("Montevideo Este 0/3", first = true) // the two zone sections show the same chip labels: the regular zones' chip; the Súper Express one follows
        click("Guardar zonas")
        waitForText("Guardado")
        assertEquals(listOf(1L, 2L, 3L, 4L, 5L, 6L), profile()["zone_ids"])
    }

    @Test
    fun noZoneSelectedIsRefused() {
        openAccount()
        click("Montevideo Sur 3/3") // the courier's three zones, all in this group
        click("Guardar zonas")
        waitForText("Elegí al menos una zona.")
        assertEquals(listOf(1.0, 2.0, 3.0), profile()["zone_ids"])
    }

    @Test
    fun logoutGoesBackToSignIn() {
        openAccount()
        click("Cerrar sesión")
        click("Salir")
        waitForText("Enviarme el código")
        assertTrue(backend.pushTokens.isEmpty())
    }
}
