/*
 * Checks ProfileFormLogic without Android against one fixed original profile. A phone is valid
 * with eight or nine digits once the 598 prefix is gone, and each update body is null when nothing
 * changed or otherwise carries only the changed fields.
 */
package uy.dalviren.cadete.ui.account

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import uy.dalviren.cadete.data.api.dto.Profile

/** ProfileFormLogic's rules: phone digits after the 598 prefix, and bodies holding only what changed. */
class ProfileFormLogicTest {
    /**
     * Its zone ids are 1 and 2, so the reordered [2, 1] below counts as unchanged.
     */
    private val original = Profile("Juan", null, "099123456", null, "moto", null, listOf(1L, 2L), listOf(3L))

    @Test
    fun phoneNeedsEightOrNineDigitsWithoutTheCountryCode() {
        // Spaces and +598 go, leaving eight digits; "099123456" keeps nine.
        assertTrue(ProfileFormLogic.isPhoneValid("+598 99 123 456"))
        assertTrue(ProfileFormLogic.isPhoneValid("099123456"))
        assertFalse(ProfileFormLogic.isPhoneValid("5989912345")) // 7 digits once 598 is gone
        // Ten digits are too many.
        assertFalse(ProfileFormLogic.isPhoneValid("0991234567"))
    }

    @Test
    fun bodiesCarryOnlyWhatChanged() {
        // The phone is trimmed before comparing, so the spaces alone make no body.
        assertNull(ProfileFormLogic.contactUpdateBody(original, " 099123456 ", "moto"))
        val contact = ProfileFormLogic.contactUpdateBody(original, "099123456", "auto")!!
        // Only the vehicle changed, so every other field stays null.
        assertEquals(listOf(null, "auto", null, null), listOf(contact.phone, contact.vehicle, contact.zoneIds, contact.superExpressZoneIds))
        assertNull(ProfileFormLogic.zonesUpdateBody(original, listOf(2L, 1L)))
        assertEquals(listOf(1L, 4L), ProfileFormLogic.zonesUpdateBody(original, listOf(1L, 4L))!!.zoneIds)
        // Clearing the super express zones is a change from the original's one zone, so the body
        // carries an empty list rather than being null.
        assertEquals(emptyList<Long>(), ProfileFormLogic.superExpressZonesUpdateBody(original, emptyList())!!.superExpressZoneIds)
    }
}
