package uy.dalviren.cadete.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Una entrada del outbox de posiciones pendientes. */
@Entity(tableName = "pending_positions")
data class PendingPositionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val ts: String,
    val lat: Double,
    val lng: Double,
    val accuracyM: Double?,
    val speed: Double?,
    val battery: Int?,
    val shipmentId: Long?,
    val createdAt: Long,
    val isMock: Boolean = false,
    val signals: String? = null,
)
