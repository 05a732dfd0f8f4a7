/*
 * Room DAO for sync alerts: inserted rows get generated ids, and marking one seen removes it from
 * the observed unseen list.
 */
package uy.dalviren.cadete.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SyncAlertDao {

    /**
     * Room re-emits this query when sync_alerts changes, newest alerts first.
     */
    @Query("SELECT * FROM sync_alerts WHERE seen = 0 ORDER BY createdAt DESC")
    fun observeUnseen(): Flow<List<SyncAlertEntity>>

    @Insert
    suspend fun insert(entity: SyncAlertEntity): Long

    @Query("UPDATE sync_alerts SET seen = 1 WHERE id = :id")
    suspend fun markSeen(id: Long)
}
