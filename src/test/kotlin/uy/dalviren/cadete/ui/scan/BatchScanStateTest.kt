/*
 * Unit-tests BatchScanState.process, which takes a scanned code, a time in milliseconds and the
 * matching shipment or null, and returns a ScanOutcome; it also tests pickupEventSequence. The
 * cases show the order of checks: a repeated code within 2000 ms is debounced, an unknown code is
 * NotFound, a shipment already in items is AlreadyScanned whatever its state, and only requested
 * or accepted shipments are added.
 */
package uy.dalviren.cadete.ui.scan

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import uy.dalviren.cadete.data.api.dto.Shipment
import uy.dalviren.cadete.data.api.dto.Stop

class BatchScanStateTest {
    private val stop = Stop(null, null, "Av. 18 de Julio 1000", null, "Montevideo", null, null, null, null, null, null)

    /**
     * Builds a shipment in which only the id and state vary; the name follows the id, and both
     * stops share one address.
     */
    private fun shipment(id: Long, state: String) = Shipment(
        id = id, name = "G-$id", kind = "delivery", state = state, writeDate = null, scheduledDate = null,
        carrier = null, packageCount = 1, weight = null, codAmount = null, currency = null, instructions = null,
        trackingUrl = null, pickup = stop, dropoff = stop, labelUrl = null,
    )

    @Test
    fun debounceAppliesToTheSameCodeWithinTwoSecondsOnly() {
        val batch = BatchScanState()
        val a = shipment(1, "accepted")
        assertTrue(batch.process("A", 0, a) is ScanOutcome.Added)
        // An ignored read does not extend the window: 1500 is debounced, 2500 is handled again.
        assertEquals(ScanOutcome.Debounced, batch.process("A", 1_500, a))
        assertTrue(batch.isDebounced("A", 1_999))
        assertFalse(batch.isDebounced("B", 1_000))
        // At 2500 ms, more than two seconds after the first read at 0, A is handled again and
        // found already in the batch.
        assertTrue(batch.process("A", 2_500, a) is ScanOutcome.AlreadyScanned)
    }

    @Test
    fun onlyRequestedOrAcceptedShipmentsJoinOnceAndUnknownCodesAreNotFound() {
        val batch = BatchScanState()
        assertEquals(ScanOutcome.NotFound, batch.process("X", 0, null))
        assertEquals(ScanOutcome.Added(shipment(1, "requested")), batch.process("A", 10, shipment(1, "requested")))
        assertEquals(ScanOutcome.Added(shipment(2, "accepted")), batch.process("B", 20, shipment(2, "accepted")))
        assertEquals(ScanOutcome.InvalidState(shipment(3, "in_transit")), batch.process("C", 30, shipment(3, "in_transit")))
        // The same shipment under another code is a duplicate, checked before its state.
        assertEquals(ScanOutcome.AlreadyScanned(shipment(1, "delivered")), batch.process("A2", 40, shipment(1, "delivered")))
        assertEquals(listOf(1L, 2L), batch.items.map { it.id })
        batch.clear()
        assertTrue(batch.items.isEmpty())
    }

    @Test
    fun pickupSequenceAcceptsRequestedShipmentsFirst() {
        assertEquals(listOf("accepted", "picked_up"), pickupEventSequence("requested"))
        assertEquals(listOf("picked_up"), pickupEventSequence("accepted"))
        // Shipments in any other state produce no pickup events.
        assertEquals(emptyList<String>(), pickupEventSequence("in_transit"))
    }
}
