/*
 * Drives RouteTracker on a straight five-point route with three maneuvers. It checks snapping with
 * remaining distance and time, the off-route rule, reroute throttling and arrival.
 */
package uy.dalviren.cadete.nav

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import uy.dalviren.cadete.util.LatLng

class RouteTrackerTest {
    // Straight north-bound line of 4 segments of ~111 m; maneuvers begin at points 0, 2 and 4.
    private val points = (0..4).map { LatLng(-34.904 + it * 0.001, -56.16) }
    private fun m(i: Int, begin: Int) = RouteManeuver(i, 8, "M$i", null, null, emptyList(), begin, begin, 0.0, 0.0)
    private val route = RouteGeometry(points, listOf(m(0, 0), m(1, 2), m(2, 4)), 445.0, 400.0)
    private val eastLng = -56.16 + 0.0011 // ~100 m east of the line

    @Test
    fun snapsToRouteWithRemainingEtaAndManeuvers() {
        // The fix is at point 1, slightly east, and snaps onto the line there. That leaves three
        // segments, 3 × 111.2 = 333.6 m, with the next maneuver at point 2, 111.2 m ahead.
        val s = RouteTracker(route).update(-34.903, -56.1601, 10.0, null, null, 0)
        assertEquals(-34.903, s.snapped.lat, 1e-6)
        assertEquals(-56.16, s.snapped.lng, 1e-6)
        assertEquals(333.6, s.remainingM, 1.0)
        assertEquals(300.0, s.remainingS, 1.0) // 3/4 of 400 s
        assertEquals(0, s.currentManeuver!!.index)
        assertEquals(1, s.nextManeuver!!.index)
        assertEquals(111.2, s.distanceToNextManeuverM, 1.0)
        assertFalse(s.offRoute || s.arrived)
    }

    @Test
    fun offRouteNeedsThreeOverrunsOverFiveSecondsAndOneGoodFixResets() {
        val t = RouteTracker(route)
        // Off-route shows only at 6 s, not at 4 s, although three overruns already exist by then.
        val flags = listOf(0L, 2_000L, 4_000L, 6_000L).map { t.update(-34.903, eastLng, 10.0, null, null, it).offRoute }
        assertEquals(listOf(false, false, false, true), flags)
        // One fix back on the line clears the count, so the overrun at 8 s starts over.
        assertFalse(t.update(-34.903, -56.16, 10.0, null, null, 7_000).offRoute)
        assertFalse(t.update(-34.903, eastLng, 10.0, null, null, 8_000).offRoute)
        // Accuracy widens the tolerance: 40 m + 80 m covers the 100 m offset.
        val wide = RouteTracker(route)
        assertFalse((0..5).map { wide.update(-34.903, eastLng, 80.0, null, null, it * 2_000L) }.last().offRoute)
    }

    @Test
    fun rerouteIsThrottledToOnePerTenSeconds() {
        val t = RouteTracker(route)
        // 9 999 ms after an allowed reroute is still inside the 10 s window; 10 000 ms is not.
        assertEquals(listOf(true, false, true), listOf(0L, 9_999L, 10_000L).map { t.shouldReroute(it) })
    }

    @Test
    fun arrivesWithin30MetresOfTheEndOrOnADegenerateRoute() {
        val t = RouteTracker(route)
        assertFalse(t.update(-34.9005, -56.16, 5.0, null, null, 0).arrived) // ~55 m left
        assertTrue(t.update(-34.9002, -56.16, 5.0, null, null, 0).arrived) // ~22 m left
        // A one-point route has no length left, so any fix counts as arrived.
        val single = RouteTracker(RouteGeometry(points.take(1), emptyList(), 0.0, 0.0)).update(-34.9, -56.1, null, null, null, 0)
        assertTrue(single.arrived)
    }
}
