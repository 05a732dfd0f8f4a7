package uy.dalviren.cadete.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CiUyTest {
    @Test
    fun checkDigitFormattingAndLength() {
        assertTrue(CiUy.isValid("1.234.567-2"))
        assertFalse(CiUy.isValid("1.234.567-3"))
        // 7 digits: the six base digits are padded with a leading zero (base 0123456 -> 1)
        assertTrue(CiUy.isValid("123456-1"))
        assertFalse(CiUy.isValid("12345"))
        assertFalse(CiUy.isValid(null))
    }
}
