/*
 * Checks the arrival rules on a single pickup target. It covers the radius derived from accuracy,
 * one prompt after a dwell followed by leaving, a prompt on a long dwell, and no effect from a fix
 * that is too inaccurate. run feeds fixes in order and carries each result's visits into the next
 * step, as a caller would.
 */
package uy.dalviren.cadete.nav

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import uy.dalviren.cadete.nav.ArrivalLogic.Fix
import uy.dalviren.cadete.nav.ArrivalLogic.Step
import uy.dalviren.cadete.nav.ArrivalLogic.Target

class ArrivalLogicTest {
    private val target = Target(7, "E-7", Step.PICKUP, "Depósito", -34.9000, -56.1600)
    private fun at(lat: Double, t: Long, acc: Double? = 20.0) = Fix(lat, -56.1600, acc, t)
    private val inside = -34.9000
    private val farAway = -34.9030 // ~330 m: beyond radius 80 + margin 80

    private fun run(vararg fixes: Fix): List<ArrivalLogic.Result> {
        var visits = emptyMap<String, ArrivalLogic.Visit>()
        return fixes.map { f -> ArrivalLogic.step(visits, listOf(target), f).also { visits = it.visits } }
    }

    @Test
    fun radiusIsAccuracyClampedTo80to150() {
        assertEquals(80.0, ArrivalLogic.radiusM(null), 0.0)
        assertEquals(120.0, ArrivalLogic.radiusM(120.0), 0.0)
        assertEquals(150.0, ArrivalLogic.radiusM(400.0), 0.0)
    }

    @Test
    fun leavingAfterDwellPromptsOnceAndShortVisitIsDropped() {
        // Inside at 0 s and 30 s, then out at 40 s, prompts once. Coming back at 50 s and leaving
        // at 200 s prompts no more.
        val long = run(at(inside, 0), at(inside, 30_000), at(farAway, 40_000), at(inside, 50_000), at(farAway, 200_000))
        assertEquals(listOf(0, 0, 1, 0, 0), long.map { it.prompts.size })
        // Only 10 s inside before leaving: no prompt, and the visit is dropped.
        val short = run(at(inside, 0), at(inside, 10_000), at(farAway, 20_000))
        assertTrue(short.all { it.prompts.isEmpty() })
        assertTrue(short.last().visits.isEmpty())
    }

    @Test
    fun longDwellPromptsWithoutLeavingAndBadAccuracyChangesNothing() {
        val res = run(at(inside, 0), at(inside, 5 * 60_000L))
        assertEquals(1, res.last().prompts.size)
        // Accuracy of 151 m is past the 150 m ceiling, so the fix leaves both visits and prompts
        // empty.
        val bad = ArrivalLogic.step(emptyMap(), listOf(target), at(inside, 0, acc = 151.0))
        assertTrue(bad.visits.isEmpty() && bad.prompts.isEmpty())
    }
}
