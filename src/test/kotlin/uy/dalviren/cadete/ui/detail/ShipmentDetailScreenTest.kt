/*
 * Drives the shipment detail screen: each test calls open, which signs in, launches MainActivity
 * with the shipment id extra as a notification would, and waits for the cached list to exceed
 * three shipments; the test then taps buttons and checks the next screen's text or what the
 * backend recorded.
 */
package uy.dalviren.cadete.ui.detail

import android.content.Intent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.testing.AppTestBase
import uy.dalviren.cadete.ui.MainActivity

/** Shipment detail, opened from a notification as a courier does, against the backend stand-in. */
class ShipmentDetailScreenTest : AppTestBase() {

    /** Opens [id]; the pager must show that shipment, not the first active one. */
    private fun open(id: Long) {
        signInAsCourier()
        launch(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_SHIPMENT_ID, id))
        // Once the cache holds the whole list, the pager still shows the shipment asked for.
        waitFor(15_000) { runBlocking { ServiceLocator.shipmentRepository.getAllCached().size } > 3 }
        idle(500)
        // The failure message lists every text on screen, and the expected name is "DS-000" plus
        // the id, so 101 gives DS-000101.
        assertTrue(texts().toString(), hasText("DS-000$id"))
    }

    private fun back() {
        // Goes through the dispatcher so the screen's own back handling closes the open sheet, as
        // the system back button would.
        activity.onBackPressedDispatcher.onBackPressed()
        idle(500)
    }

    @Test
    fun acceptSendsTheEventAndOffersThePickup() {
        open(101)
        click("Aceptar")
        waitForText("Retiré")
        // The pickup button shows on screen first, and the server's state change is then waited on
        // separately.
        waitFor(15_000) { backend.shipment(101)!!["state"] == "accepted" }
    }

    @Test
    fun supplierPickupAsksThePriceAndSendsIt() {
        open(104)
        click("Retiré")
        waitForText("Precio del retiro")
        assertTrue(hasText("120"))
        typeInto("Precio (UYU)", "135,50")
        click("Confirmar retiro")
        waitForText("En camino · Retiro")
        val event = backend.events.single { it["type"] == "picked_up" }
        // The typed "135,50" uses a decimal comma and arrives as 135.5, and the status shows the
        // server applied the event.
        assertEquals(135.5, event["courier_price"])
        assertEquals("applied", event["status"])
    }

    @Test
    fun noteFromTheDropoffSheetIsSentWithItsPrefix() {
        open(103)
        click("Entrega")
        typeInto("Nota", "Dejar en portería")
        click("Guardar nota")
        waitFor(15_000) { backend.events.any { it["type"] == "note" && it["note"] == "[Entrega] Dejar en portería" } }
    }

    @Test
    fun buttonsOpenDeliveryFailureNavigationAndReschedule() {
        open(103)
        click("Entregar")
        waitForText("¿Quién recibe?")
        back()
        click("No se pudo entregar")
        waitForText("No hay nadie en el domicilio")
        back()
        click("Ir a la entrega")
        waitForText("Salir")
        back()
        click("Entrega")
        click("Reprogramar")
        waitForText("Pedido del cliente")
    }
}
