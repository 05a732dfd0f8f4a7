package uy.dalviren.cadete.ui.shipments

import org.junit.Assert.assertFalse
import org.junit.Test
import uy.dalviren.cadete.testing.AppTestBase

/** "Mis envíos", reached from the home screen's menu, against the backend stand-in. */
class ShipmentsScreenTest : AppTestBase() {

    private fun openShipments() {
        signInAsCourier()
        launch()
        waitForText("¡Hola, Juan!")
        click("Menú")
        click("Mis envíos")
        waitForText("DS-000101")
    }

    @Test
    fun tabsSplitTheListAndACardOpensItsShipment() {
        openShipments()
        click("Terminados")
        waitForText("DS-000107")
        idle(500) // the list's layout pass drops the previous tab's cards
        assertFalse(hasText("DS-000101"))
        click("Reprogramados")
        waitForText("DS-000109")
        idle(500)
        assertFalse(hasText("DS-000107"))
        click("DS-000109")
        waitForText("Historial")
    }

    @Test
    fun addressOpensStopDialogWithMap() {
        openShipments()
        click(texts().first { it.startsWith("📍") })
        waitForText("Cerrar")
        // The first card's pickup has coordinates, so the dialog shows the map, not the notice.
        assertFalse(hasText("Sin ubicación en el mapa."))
        click("Cerrar")
        assertFalse(hasText("Cerrar"))
    }
}
