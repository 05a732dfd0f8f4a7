/*
 * Defines the Room database over five entity tables at schema version 6, with the schema exported.
 * getInstance lazily builds one shared instance for the whole process. It registers the stepwise
 * migrations so an older database file upgrades one version at a time up to 6.
 */
package uy.dalviren.cadete.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        ShipmentEntity::class,
        PendingEventEntity::class,
        PendingPositionEntity::class,
        PendingAttachmentEntity::class,
        SyncAlertEntity::class,
    ],
    version = 6,
    exportSchema = true,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun shipmentDao(): ShipmentDao
    abstract fun pendingEventDao(): PendingEventDao
    abstract fun pendingPositionDao(): PendingPositionDao
    abstract fun pendingAttachmentDao(): PendingAttachmentDao
    abstract fun syncAlertDao(): SyncAlertDao

    companion object {
        /**
         * Volatile lets a thread reading outside the lock see an instance another thread just
         * assigned.
         */
        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // Checking again inside the lock means two threads that both passed the first null
                // check still build only one database.
                instance ?: Room
                    .databaseBuilder(context, AppDatabase::class.java, "ds_cadete.db")
                    .addMigrations(
                        Migrations.MIGRATION_1_2,
                        Migrations.MIGRATION_2_3,
                        Migrations.MIGRATION_3_4,
                        Migrations.MIGRATION_4_5,
                        Migrations.MIGRATION_5_6,
                    )
                    .build()
                    .also { instance = it }
            }
    }
}
