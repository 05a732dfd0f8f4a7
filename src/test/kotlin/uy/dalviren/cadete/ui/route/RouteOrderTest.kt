/*
 * Checks RouteOrder.move: moving index 0 to 2 in a,b,c yields b,c,a, while an out-of-range target
 * returns the list unchanged.
 */
package uy.dalviren.cadete.ui.route

import org.junit.Assert.assertEquals
import org.junit.Test

class RouteOrderTest {
    @Test
    fun moveAppliesTargetAfterRemovalAndIgnoresBadIndexes() {
        assertEquals(listOf("b", "c", "a"), RouteOrder.move(listOf("a", "b", "c"), 0, 2))
        assertEquals(listOf("c", "a", "b"), RouteOrder.move(listOf("a", "b", "c"), 2, 0))
        assertEquals(listOf("a", "b"), RouteOrder.move(listOf("a", "b"), 0, 5))
    }
}
