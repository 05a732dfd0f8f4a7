package uy.dalviren.cadete.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Alerta de sincronización asociada a un envío. */
@Entity(tableName = "sync_alerts")
data class SyncAlertEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val shipmentId: Long,
    val message: String,
    val createdAt: Long,
    val seen: Boolean = false,
)
