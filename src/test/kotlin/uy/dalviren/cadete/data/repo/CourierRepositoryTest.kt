/*
 * Signs in as courier 7 and walks the duty cycle: refresh, go on duty, refresh again, go off duty.
 * It then asks for the earnings summary over a date range wide enough to include every shipment.
 */
package uy.dalviren.cadete.data.repo

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.testing.AppTestBase

/** Me/config refresh, duty toggle and the earnings summary. */
class CourierRepositoryTest : AppTestBase() {

    @Test
    fun refreshMeSetDutyAndSummary() = runBlocking {
        signInAsCourier()
        val repo = ServiceLocator.courierRepository
        val prefs = ServiceLocator.prefs
        assertEquals(7L, repo.refreshMe().getOrThrow().id)
        assertFalse(prefs.isOnDuty)

        repo.setDuty(true, null, null).getOrThrow()
        assertTrue(prefs.isOnDuty)
        assertTrue(repo.refreshMe().getOrThrow().isOnDuty)
        // Going on duty stores a shift id from the server; any positive id passes.
        assertTrue(prefs.currentShiftId > 0)
        // Going off duty returns the closed shift, which must carry an end time.
        assertNotNull(repo.setDuty(false, null, null).getOrThrow()!!.endedAt)
        assertFalse(prefs.isOnDuty)

        val summary = repo.summary("2000-01-01", "2100-12-31").getOrThrow()
        assertTrue(summary.shipments.isNotEmpty())
    }
}
