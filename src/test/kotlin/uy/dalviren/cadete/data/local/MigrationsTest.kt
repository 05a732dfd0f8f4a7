/*
 * Builds a version-1 SQLite file by hand with raw SQL, then opens it through
 * AppDatabase.getInstance so Room runs every migration up to version 6. The AppDatabase singleton
 * is reached by reflection and closed and cleared before and after the test, so no earlier
 * instance holds the file and none leaks into another test. The checks read columns added by later
 * migrations, which show their defaults on the old rows, and the final schema version.
 */
package uy.dalviren.cadete.data.local

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Migrations 1→6: a version-1 file opens through AppDatabase with its rows kept. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MigrationsTest {
    /**
     * Reflection on the private static field that holds the AppDatabase singleton;
     * getDeclaredField throws if the field is renamed.
     */
    private val instance = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }

    @After
    fun close() {
        (instance.get(null) as AppDatabase?)?.close()
        // Nulling the field makes the next getInstance build a fresh database from the file on
        // disk.
        instance.set(null, null)
    }

    @Test
    fun versionOneFileMigratesToSix() = runBlocking {
        // Any instance left over is closed and dropped before the file is written.
        close()
        val app = RuntimeEnvironment.getApplication()
        // getInstance must open this same file name for the migration to run on these rows; the
        // parent directory may not exist yet.
        val file = app.getDatabasePath("ds_cadete.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE shipments (id INTEGER NOT NULL, name TEXT NOT NULL, state TEXT NOT NULL, cachedJson TEXT NOT NULL, updatedAt INTEGER NOT NULL, PRIMARY KEY(id))")
            execSQL("CREATE TABLE pending_events (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, shipmentId INTEGER NOT NULL, clientUuid TEXT NOT NULL, type TEXT NOT NULL, occurredAt TEXT NOT NULL, lat REAL, lng REAL, accuracyM REAL, note TEXT, reasonCode TEXT, signerName TEXT, codCollected REAL, createdAt INTEGER NOT NULL)")
            execSQL("CREATE UNIQUE INDEX index_pending_events_clientUuid ON pending_events (clientUuid)")
            execSQL("CREATE INDEX index_pending_events_shipmentId ON pending_events (shipmentId)")
            execSQL("CREATE TABLE pending_positions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ts TEXT NOT NULL, lat REAL NOT NULL, lng REAL NOT NULL, accuracyM REAL, speed REAL, battery INTEGER, shipmentId INTEGER, createdAt INTEGER NOT NULL)")
            execSQL("CREATE TABLE pending_attachments (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, shipmentId INTEGER NOT NULL, clientUuid TEXT NOT NULL, kind TEXT NOT NULL, eventClientUuid TEXT, occurredAt TEXT NOT NULL, filePath TEXT NOT NULL, createdAt INTEGER NOT NULL)")
            execSQL("CREATE TABLE sync_alerts (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, shipmentId INTEGER NOT NULL, message TEXT NOT NULL, createdAt INTEGER NOT NULL, seen INTEGER NOT NULL)")
            execSQL("INSERT INTO shipments VALUES (5, 'G-5', 'accepted', '{}', 1)")
            execSQL("INSERT INTO pending_events (shipmentId, clientUuid, type, occurredAt, createdAt) VALUES (5, 'u1', 'picked_up', '2025-05-02T12:00:00Z', 1)")
            execSQL("INSERT INTO pending_positions (ts, lat, lng, createdAt) VALUES ('2025-05-02T12:00:00Z', -34.9, -56.1, 1)")
            // Setting user_version to 1 tells Room which migrations to apply; without it the file
            // would be at version 0.
            version = 1
            close()
        }

        val db = AppDatabase.getInstance(app)
        // routeSequence is not in the version-1 table, so 0 here shows a migration added it with
        // default 0 and kept row 5.
        assertEquals(0, db.shipmentDao().getById(5)!!.routeSequence)
        val event = db.pendingEventDao().getByClientUuid("u1")!!
        // courierPrice is another later column, null for the event inserted at version 1.
        assertEquals(null, event.courierPrice)
        // isMock defaults to false for the position inserted before that column existed.
        assertFalse(db.pendingPositionDao().getOldest(10).single().isMock)
        assertEquals(6, db.openHelper.readableDatabase.version)
    }
}
