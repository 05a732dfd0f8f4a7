package uy.dalviren.cadete.ui.route

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import uy.dalviren.cadete.testing.AppTestBase

/** "Recorrido de hoy", reached from the home screen's menu, against the backend stand-in. */
class RouteScreenTest : AppTestBase() {

    private fun openRoute() {
        launch()
        waitForText("¡Hola, Juan!")
        click("Menú")
        click("Recorrido de hoy")
        waitForText("Guardar orden")
        waitForText("DS-000102", substring = true)
        waitForText("#1 DS-", substring = true) // the list's rows, with their move buttons
    }

    /** Names of the stop rows ("#N DS-…"), top to bottom. */
    private fun shownOrder(): List<String> =
        texts().filter { it.matches(Regex("#\\d+ DS-\\d+")) }.map { it.substringAfter(' ') }

    private fun serverOrder(names: List<String>): List<String> =
        names.sortedBy { n -> (backend.shipment(n.takeLast(6).toLong())!!["route_sequence"] as Number).toInt() }

    @Test
    fun moveDownThenSaveSendsTheNewOrder() {
        signInAsCourier()
        openRoute()
        val before = shownOrder()
        click("👇", first = true) // the first stop's "move down"
        val moved = listOf(before[1], before[0]) + before.drop(2)
        assertEquals(moved, shownOrder().take(moved.size))
        click("Guardar orden")
        idle(1000)
        assertEquals(moved, serverOrder(moved))
    }

    @Test
    fun optimizeReordersOnTheServer() {
        signInAsCourier()
        // A deliberately poor order: the geocoded stops reversed.
        val reversed = listOf(105L, 104L, 103L, 102L)
        reversed.forEachIndexed { i, id -> backend.updateShipment(id, "route_sequence" to i + 1) }
        openRoute()
        val before = shownOrder()
        click("Optimizar")
        idle(1000)
        val after = shownOrder()
        assertNotEquals(before, after)
        assertEquals(after, serverOrder(after))
    }
}
