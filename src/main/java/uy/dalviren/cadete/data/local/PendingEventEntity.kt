package uy.dalviren.cadete.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * clientUuid is unique, so a second row with the same value cannot be stored; shipmentId is
 * indexed to find a shipment's events.
 */
@Entity(
    tableName = "pending_events",
    indices = [Index("clientUuid", unique = true), Index("shipmentId")],
)
/**
 * Leave id at 0 so Room assigns the row id on insert. Fields defaulting to null can be omitted
 * when building a row.
 */
data class PendingEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val shipmentId: Long,
    val clientUuid: String,
    val type: String,
    val occurredAt: String,
    val lat: Double?,
    val lng: Double?,
    val accuracyM: Double?,
    val note: String?,
    val reasonCode: String?,
    val signerName: String?,
    val codCollected: Double?,
    val createdAt: Long,
    // Documento del receptor y su tipo.
    val recipientDocument: String? = null,
    val recipientDocumentType: String? = null,
    // Antigüedad de la posición al momento del evento, en segundos.
    val geoAgeS: Int? = null,
    // versionCode de la app que registró el evento.
    val appVersionCode: Int? = null,
    // Origen de la captura del documento.
    val recipientDocumentCapture: String? = null,
    // Indicador de ubicación simulada; null = no informado.
    val geoMock: Boolean? = null,
    // Señales de geolocalización observadas al momento del evento.
    val geoSignals: String? = null,
    // Datos de reprogramación.
    val newScheduledDate: String? = null,
    val slot: String? = null,
    val freightPaid: Double? = null,
    val courierPrice: Double? = null,
)
