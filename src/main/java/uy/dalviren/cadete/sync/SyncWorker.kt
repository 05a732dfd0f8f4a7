package uy.dalviren.cadete.sync

import uy.dalviren.cadete.data.api.dto.OutgoingEvent
import uy.dalviren.cadete.data.api.dto.OutgoingPosition
import uy.dalviren.cadete.data.local.PendingEventEntity
import uy.dalviren.cadete.data.local.PendingPositionEntity

/** Convierte la row cruda a DTO de wire. */
fun PendingEventEntity.toOutgoing() = OutgoingEvent(
    clientUuid = clientUuid,
    type = type,
    clientOccurredAt = occurredAt,
    lat = lat,
    lon = lng,
    geoAccuracyM = accuracyM,
    failNote = note,
    reasonCode = reasonCode,
    signerName = signerName,
    codCollected = codCollected,
    recipientDocument = recipientDocument,
    recipientDocumentType = recipientDocumentType,
    recipientDocumentCapture = recipientDocumentCapture,
    // Edad y mock medidos en el fix, se mandan tal cual.
    geoAgeS = geoAgeS,
    appVersionCode = appVersionCode,
    geoMock = geoMock,
    geoSignals = geoSignals,
    newScheduledDate = newScheduledDate,
    slot = slot,
    freightPaid = freightPaid,
    courierPrice = courierPrice,
)

/**
 * Field-for-field copy into the wire DTO. The stored column lng is sent as lon, as in the event
 * mapping above. Being private, only this file builds an OutgoingPosition from a row.
 */
private fun PendingPositionEntity.toOutgoing() = OutgoingPosition(
    ts = ts,
    lat = lat,
    lon = lng,
    accuracyM = accuracyM,
    speed = speed,
    battery = battery,
    shipmentId = shipmentId,
    isMock = isMock,
    signals = signals,
)
