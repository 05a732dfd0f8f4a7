/*
 * Checks the earnings summary screen, whose totals the backend computes from shipments marked
 * resolved at given instants. The first test marks shipments resolved today or in the middle of
 * the previous month, Montevideo time, and reads both periods. The second swaps in a
 * CourierRepository whose first summary call waits on a deferred, to show that a late answer for
 * an earlier period choice does not overwrite the later one.
 */
package uy.dalviren.cadete.ui.summary

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertFalse
import org.junit.Test
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.ApiService
import uy.dalviren.cadete.data.repo.CourierRepository
import uy.dalviren.cadete.testing.AppTestBase

/** Earnings summary from the trip menu; the stand-in computes the totals from its resolved shipments. */
class SummaryScreenTest : AppTestBase() {
    @Test
    fun summaryShowsTodayAndPreviousMonth() {
        val mvd = ZoneId.of("America/Montevideo")
        // Noon on the 15th of the previous month, in Montevideo's zone, stays inside that month
        // whatever today's date is.
        val midPreviousMonth = LocalDate.now(mvd).minusMonths(1).withDayOfMonth(15).atTime(12, 0).atZone(mvd).toInstant()
        // Today: 107, 90 and 91 delivered ($150 + $150 + $170); previous month: 93 ($160) and 92 (failed).
        for (id in listOf(107L, 90L, 91L)) backend.updateShipment(id, "_resolved_at" to Instant.now().toString())
        for (id in listOf(93L, 92L)) backend.updateShipment(id, "_resolved_at" to midPreviousMonth.toString())
        signInAsCourier()
        launch()
        click("Menú")
        click("Resumen del turno")
        waitForText("$ 470")
        waitForText("Entregados 3")
        click("Mes anterior")
        waitForText("$ 160")
        waitForText("Entregados 1")
    }

    @Test
    fun slowAnswerForAnEarlierChoiceDoesNotReplaceTheLaterOne() {
        val mvd = ZoneId.of("America/Montevideo")
        val midPreviousMonth = LocalDate.now(mvd).minusMonths(1).withDayOfMonth(15).atTime(12, 0).atZone(mvd).toInstant()
        backend.updateShipment(107, "_resolved_at" to Instant.now().toString())
        backend.updateShipment(93, "_resolved_at" to midPreviousMonth.toString())
        signInAsCourier()
        launch()
        click("Menú")
        click("Resumen del turno")
        waitForText("$ 150")
        // The previous month's answer is held back until today's has been shown.
        val real = ServiceLocator.api
        val calls = AtomicInteger()
        val release = CompletableDeferred<Unit>()
        // Delegates every ApiService call to the real one except summary, whose first call returns
        // only after release completes; later calls pass straight through.
        ServiceLocator.courierRepository = CourierRepository(object : ApiService by real {
            override suspend fun summary(from: String, to: String) =
                real.summary(from, to).also { if (calls.getAndIncrement() == 0) release.await() }
        }, ServiceLocator.prefs)
        click("Mes anterior")
        click("Hoy")
        // Two calls mean both choices were requested: the previous month's answer is held while
        // today's has already returned.
        waitFor { calls.get() == 2 }
        release.complete(Unit)
        idle(1000)
        waitForText("$ 150")
        assertFalse(hasText("$ 160"))
    }
}
