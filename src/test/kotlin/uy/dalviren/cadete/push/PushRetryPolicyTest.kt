/*
 * Checks PushRetryPolicy's three timing decisions with a start time of 0 and an elapsed "now", so
 * each group of asserts brackets one threshold. A resume retries unless OK within a minute, a sync
 * retries only failures after fifteen minutes, and a status is reported when it changed or after
 * thirty minutes.
 */
package uy.dalviren.cadete.push

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PushRetryPolicyTest {
    /**
     * One minute in milliseconds; each threshold below is a multiple of it.
     */
    private val min = 60_000L

    @Test
    fun resumeRetriesUnlessOkWithinAMinute() {
        assertTrue(PushRetryPolicy.shouldRetryOnResume(null, 0, 1))
        assertFalse(PushRetryPolicy.shouldRetryOnResume(PushStatus.OK, 0, 30_000))
        // At exactly 60_000 ms the OK is stale, so the bound is inclusive.
        assertTrue(PushRetryPolicy.shouldRetryOnResume(PushStatus.OK, 0, min))
    }

    @Test
    fun syncRetriesOnlyFailuresAfterFifteenMinutes() {
        assertFalse(PushRetryPolicy.shouldRetryOnSync(PushStatus.OK, 0, 60 * min))
        assertFalse(PushRetryPolicy.shouldRetryOnSync("error", 0, 14 * min))
        // Fifteen minutes retries, fourteen doesn't: inclusive again.
        assertTrue(PushRetryPolicy.shouldRetryOnSync("error", 0, 15 * min))
    }

    @Test
    fun statusReportedWhenChangedOrEveryThirtyMinutes() {
        assertTrue(PushRetryPolicy.shouldReportStatus("error", PushStatus.OK, 0, 1))
        assertFalse(PushRetryPolicy.shouldReportStatus(PushStatus.OK, PushStatus.OK, 0, 29 * min))
        // An unchanged OK is reported again once 30 minutes have passed, not at 29.
        assertTrue(PushRetryPolicy.shouldReportStatus(PushStatus.OK, PushStatus.OK, 0, 30 * min))
    }
}
