package uy.dalviren.cadete.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Envío cacheado; el JSON completo se guarda en cachedJson. */
@Entity(tableName = "shipments")
data class ShipmentEntity(
    @PrimaryKey val id: Long,
    val name: String,
    val state: String,
    val cachedJson: String,
    val updatedAt: Long,
    /** Orden de parada en la ruta (0 = sin asignar). */
    val routeSequence: Int = 0,
)
