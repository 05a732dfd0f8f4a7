/*
 * Checks SyncLogic without Android. Server results for sent events map to outbox outcomes, only
 * exact lowercase status strings count as success, and an attachment waits while its event is
 * still pending.
 */
package uy.dalviren.cadete.sync

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import uy.dalviren.cadete.data.api.dto.EventResult
import uy.dalviren.cadete.sync.SyncLogic.EventOutcome

class SyncLogicTest {
    @Test
    fun onlyRejectedIsDiscardedWithItsMessage() {
        // Only "rejected" gives DISCARD_WITH_ALERT, carrying the server's message; "applied" and
        // even an unknown status such as "weird" give REMOVE.
        val decisions = SyncLogic.decideEventOutcomes(
            listOf(
                EventResult("a", "applied", "accepted", null),
                EventResult("b", "rejected", "delivered", "Ya entregado"),
                EventResult("c", "weird", null, null),
            ),
        )
        assertEquals(listOf(EventOutcome.REMOVE, EventOutcome.DISCARD_WITH_ALERT, EventOutcome.REMOVE), decisions.map { it.outcome })
        assertEquals("Ya entregado", decisions[1].message)
        assertTrue(SyncLogic.isSuccess("duplicate"))
        // Matching is case-sensitive: "duplicate" succeeds but "Applied" does not.
        assertFalse(SyncLogic.isSuccess("Applied"))
    }

    @Test
    fun attachmentWaitsForItsPendingEvent() {
        // No event id means eligible; an id still in the pending set waits; an id not pending
        // goes.
        assertTrue(SyncLogic.isAttachmentEligible(null, setOf("x")))
        assertFalse(SyncLogic.isAttachmentEligible("x", setOf("x")))
        assertTrue(SyncLogic.isAttachmentEligible("y", setOf("x")))
    }
}
