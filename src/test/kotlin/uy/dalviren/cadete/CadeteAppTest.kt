/*
 * Checks what the app's start leaves behind. The service locator holds the application,
 * preferences keep a token, and Room opens at schema version 6. There are exactly four
 * notification channels, osmdroid sends the package name as user agent and uses MAPNIK tiles, and
 * a single periodic sync job is enqueued.
 */
package uy.dalviren.cadete

import android.app.NotificationManager
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import uy.dalviren.cadete.testing.AppTestBase

/** The app's start (CadeteApp.onCreate, run by Robolectric before each test). */
class CadeteAppTest : AppTestBase() {

    @Test
    fun startInitialisesServicesChannelsMapAndPeriodicSync() {
        assertEquals(app, ServiceLocator.requireContext())
        ServiceLocator.prefs.token = "t"
        assertEquals("t", ServiceLocator.prefs.token)
        // The version read here must equal the last migration target, the same 6 that
        // MigrationsTest expects.
        assertEquals(6, ServiceLocator.db.openHelper.readableDatabase.version)

        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels.map { it.id }.toSet()
        // Compared as a set: order doesn't matter, but any extra or missing channel fails.
        assertEquals(setOf(CadeteApp.CHANNEL_DUTY, CadeteApp.CHANNEL_ALERTS, CadeteApp.CHANNEL_NEW_SHIPMENTS, CadeteApp.CHANNEL_PUSH), channels)
        assertEquals(app.packageName, Configuration.getInstance().userAgentValue)
        assertEquals(TileSourceFactory.MAPNIK, CadeteApp.tileSource)

        // Looked up by its unique name: one entry with periodicity info means a single periodic
        // request, not a one-time one.
        val periodic = WorkManager.getInstance(app).getWorkInfosForUniqueWork("ds_cadete_sync_periodic").get()
        assertEquals(1, periodic.size)
        assertNotNull(periodic.single().periodicityInfo)
    }
}
