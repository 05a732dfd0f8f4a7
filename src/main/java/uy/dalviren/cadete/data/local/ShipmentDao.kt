package uy.dalviren.cadete.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ShipmentDao {

    /** Inserta o reemplaza por id. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: ShipmentEntity)

    /**
     * Replacing a conflicting id rewrites the whole row, so routeSequence takes the incoming
     * value, which is 0 unless set.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<ShipmentEntity>)

    /**
     * Emits again on every write to shipments; without ORDER BY the row order is not guaranteed.
     */
    @Query("SELECT * FROM shipments")
    fun observeAll(): Flow<List<ShipmentEntity>>

    @Query("SELECT * FROM shipments")
    suspend fun getAll(): List<ShipmentEntity>

    /**
     * Returns null when no shipment has that id.
     */
    @Query("SELECT * FROM shipments WHERE id = :id")
    suspend fun getById(id: Long): ShipmentEntity?

    @Query("SELECT * FROM shipments WHERE name = :name LIMIT 1")
    suspend fun getByName(name: String): ShipmentEntity?

    @Query("SELECT * FROM shipments WHERE state = :state LIMIT 1")
    suspend fun getFirstByState(state: String): ShipmentEntity?

    /** Busca shipments cuyo JSON coincida con el patrón (LIKE). */
    @Query("SELECT * FROM shipments WHERE cachedJson LIKE :pattern")
    suspend fun findByCachedJsonLike(pattern: String): List<ShipmentEntity>

    /** Solo id + state, sin cargar payloads completos. */
    @Query("SELECT id, state FROM shipments")
    suspend fun getIdsAndStates(): List<IdStateRow>

    /** Persiste el orden de parada en la ruta. */
    @Query("UPDATE shipments SET routeSequence = :sequence WHERE id = :id")
    suspend fun updateRouteSequence(id: Long, sequence: Int)

    /** Borra por ids. */
    @Query("DELETE FROM shipments WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)
}
