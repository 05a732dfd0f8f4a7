/*
 * Manages the queue of pending events. observeCount emits the queue size whenever the table
 * changes. Events are fetched per shipment in occurredAt order, or singly by clientUuid, and
 * removed by entity or by id.
 */
package uy.dalviren.cadete.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PendingEventDao {

    @Insert
    suspend fun insert(entity: PendingEventEntity): Long

    @Delete
    suspend fun delete(entity: PendingEventEntity)

    /**
     * Deletes by key without loading the row first; an id that matches nothing deletes nothing.
     */
    @Query("DELETE FROM pending_events WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("SELECT * FROM pending_events WHERE clientUuid = :clientUuid LIMIT 1")
    suspend fun getByClientUuid(clientUuid: String): PendingEventEntity?

    @Query("SELECT COUNT(*) FROM pending_events")
    fun observeCount(): Flow<Int>

    @Query("SELECT * FROM pending_events WHERE shipmentId = :shipmentId ORDER BY occurredAt ASC")
    suspend fun getByShipment(shipmentId: Long): List<PendingEventEntity>

    /**
     * DISTINCT turns a shipment with several pending events into a single id.
     */
    @Query("SELECT DISTINCT shipmentId FROM pending_events")
    suspend fun getShipmentIdsWithPending(): List<Long>
}
