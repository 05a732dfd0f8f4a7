package uy.dalviren.cadete.data.repo

import android.net.ConnectivityManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.testing.AppTestBase

/** Shipments pulled into Room and read back; the next pull reports cancellations. */
class ShipmentRepositoryTest : AppTestBase() {

    @Test
    fun pullCachesShipmentsAndReportsNewAndCancelled() = runBlocking {
        // The app's background sync would pull the same changes before or between the test's own pulls:
        // WorkManager is told the network is gone, so that sync waits (the repository's calls don't ask).
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetwork!!
        shadowOf(connectivity).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
        stopAppWork()
        signInAsCourier()
        val repo = ServiceLocator.shipmentRepository
        val first = repo.refreshFromServer().getOrThrow()
        val cached = repo.observeShipments().first()
        assertTrue(cached.map { it.id }.containsAll(listOf(101L, 102L, 103L)))
        assertTrue(first.newRequested.any { it.id == 101L })

        backend.cancelShipment(102)
        val second = repo.refreshFromServer().getOrThrow()
        assertEquals(listOf(102L), second.cancelled.map { it.id })
        assertEquals("cancelled", repo.getCachedById(102)!!.state)
    }
}
