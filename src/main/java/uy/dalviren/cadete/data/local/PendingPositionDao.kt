/*
 * Room data-access interface for the pending_positions table: rows are queued by insert, their
 * count is watched as a Flow, and batches read by getOldest are later removed by id or by entity.
 */
package uy.dalviren.cadete.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PendingPositionDao {
    @Insert
    suspend fun insert(entity: PendingPositionEntity): Long

    /**
     * Room re-emits the count whenever pending_positions changes.
     */
    @Query("SELECT COUNT(*) FROM pending_positions")
    fun observeCount(): Flow<Int>

    @Query("SELECT * FROM pending_positions ORDER BY id ASC LIMIT :limit")
    suspend fun getOldest(limit: Int): List<PendingPositionEntity>

    /**
     * An empty list deletes nothing.
     */
    @Query("DELETE FROM pending_positions WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    @Delete
    suspend fun delete(entity: PendingPositionEntity)
}
