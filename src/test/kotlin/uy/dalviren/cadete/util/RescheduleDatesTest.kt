/*
 * Checks RescheduleDates on ISO date strings: addDays rolls over a month end, and isValid allows
 * dates from today through fourteen days ahead, inclusive at both ends.
 */
package uy.dalviren.cadete.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RescheduleDatesTest {
    @Test
    fun rangeIsTodayThroughFourteenDaysAhead() {
        assertEquals("2025-03-01", RescheduleDates.addDays("2025-02-28", 1))
        assertFalse(RescheduleDates.isValid("2025-02-27", today = "2025-02-28"))
        assertTrue(RescheduleDates.isValid("2025-02-28", today = "2025-02-28"))
        assertTrue(RescheduleDates.isValid("2025-03-14", today = "2025-02-28"))
        assertFalse(RescheduleDates.isValid("2025-03-15", today = "2025-02-28"))
    }
}
