/*
 * Runs the phone-code sign-in end to end. It requests a code, reads the code the backend recorded,
 * tries a wrong code and then the right one. It then checks the session stored in preferences, the
 * session state and isLoggedIn.
 */
package uy.dalviren.cadete.data.repo

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.SessionManager
import uy.dalviren.cadete.data.api.SessionState
import uy.dalviren.cadete.testing.AppTestBase

/** Phone-code sign-in through AuthRepository against the backend stand-in. */
class AuthRepositoryTest : AppTestBase() {

    @Test
    fun phoneCodeSignInStoresTheSession() = runBlocking {
        val auth = ServiceLocator.authRepository
        val phone = backend.courierPhone
        assertEquals(PhoneOtpRequestOutcome.Sent, auth.requestPhoneOtp(phone))
        val code = backend.lastOtpCode(phone)!!
        // The wrong code can never equal the real one: it is 000000 unless that is the real code,
        // in which case it is 111111.
        assertEquals(PhoneOtpVerifyOutcome.InvalidCode, auth.verifyPhoneOtp(phone, if (code == "000000") "111111" else "000000"))
        assertEquals(PhoneOtpVerifyOutcome.Success, auth.verifyPhoneOtp(phone, code))
        val prefs = ServiceLocator.prefs
        assertNotNull(prefs.token)
        assertEquals(7L, prefs.courierId)
        assertEquals("Juan Gómez", prefs.courierName)
        assertEquals(SessionState.LOGGED_IN, SessionManager.state.value)
        assertTrue(auth.isLoggedIn())
    }
}
