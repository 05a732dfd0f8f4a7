/*
 * Signs in as the courier, makes the backend refuse the next refreshMe, and checks how the session
 * reacts: revoked tokens log out and clear the stored token, while a raised minimum version asks
 * for an update.
 */
package uy.dalviren.cadete.data.api

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.testing.AppTestBase

/** The session guard of the courier client (401 and 426). */
class NetworkModuleTest : AppTestBase() {

    @Test
    fun unauthorizedClearsTheSession() = runBlocking {
        signInAsCourier()
        backend.revokeTokens()
        assertTrue(ServiceLocator.courierRepository.refreshMe().isFailure)
        // The stored token is cleared as well as the state changing: both are part of the logout.
        assertNull(ServiceLocator.prefs.token)
        assertEquals(SessionState.LOGGED_OUT, SessionManager.state.value)
    }

    @Test
    fun vetoedVersionRequiresAnUpdate() = runBlocking {
        signInAsCourier()
        backend.minVersionCode = 62
        assertTrue(ServiceLocator.courierRepository.refreshMe().isFailure)
        assertEquals(SessionState.UPDATE_REQUIRED, SessionManager.state.value)
    }
}
