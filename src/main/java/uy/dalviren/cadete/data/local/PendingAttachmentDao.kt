/*
 * Manages the queue of attachments that wait to be uploaded. Rows are inserted, read oldest-first
 * by createdAt, and deleted one at a time. observeCount emits a new count when the table changes.
 */
package uy.dalviren.cadete.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PendingAttachmentDao {

    @Insert
    suspend fun insert(entity: PendingAttachmentEntity): Long

    @Delete
    suspend fun delete(entity: PendingAttachmentEntity)

    @Query("SELECT COUNT(*) FROM pending_attachments")
    fun observeCount(): Flow<Int>

    @Query("SELECT * FROM pending_attachments ORDER BY createdAt ASC")
    suspend fun getAll(): List<PendingAttachmentEntity>

    @Query(
        "SELECT * FROM pending_attachments WHERE eventClientUuid = :eventClientUuid ORDER BY createdAt ASC",
    )
    /**
     * Rows with a null eventClientUuid never match, because equality with NULL is not true in SQL.
     */
    suspend fun getByEventClientUuid(eventClientUuid: String): List<PendingAttachmentEntity>
}
