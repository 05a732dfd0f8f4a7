package uy.dalviren.cadete.ui.summary

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Test
import uy.dalviren.cadete.testing.AppTestBase

/** Earnings summary from the trip menu; the stand-in computes the totals from its resolved shipments. */
class SummaryScreenTest : AppTestBase() {
    @Test
    fun summaryShowsTodayAndPreviousMonth() {
        val mvd = ZoneId.of("America/Montevideo")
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
}
