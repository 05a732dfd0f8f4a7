package uy.dalviren.cadete.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Adjunto offline pendiente de subir. Se guarda SOLO la ruta del archivo y su
 * metadata, no el binario.
 */
@Entity(tableName = "pending_attachments")
data class PendingAttachmentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val shipmentId: Long,
    /** UUID del adjunto. */
    val clientUuid: String,
    /** Tipo de adjunto. */
    val kind: String,
    /** `clientUuid` del evento al que se vincula; null si no tiene. */
    val eventClientUuid: String?,
    /** Momento de captura. */
    val occurredAt: String,
    /** Ruta del archivo del adjunto. */
    val filePath: String,
    val createdAt: Long,
)
