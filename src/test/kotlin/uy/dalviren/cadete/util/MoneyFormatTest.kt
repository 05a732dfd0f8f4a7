/*
 * Checks parseMoney on Uruguayan text: dot for thousands, comma for decimals, surrounding spaces
 * trimmed, blank or non-numeric input giving null, and formatMoney output reading back.
 */
package uy.dalviren.cadete.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MoneyFormatTest {
    @Test
    fun parseMoneyReadsUruguayanText() {
        assertEquals(1234.5, parseMoney("1.234,50")!!, 0.0)
        assertEquals(12.5, parseMoney(" 12,5 ")!!, 0.0)
        // What formatMoney writes reads back.
        assertEquals(1500.0, parseMoney(formatMoney(1500.0, null))!!, 0.0)
        assertNull(parseMoney("  "))
        assertNull(parseMoney("doce"))
    }
}
