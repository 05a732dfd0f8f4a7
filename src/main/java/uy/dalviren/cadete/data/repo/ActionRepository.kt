/*
 * Keeps courier actions in three local queue tables (events, attachments and positions) until a
 * background sync sends them. Each enqueue call inserts one row stamped with the device time in
 * milliseconds, then asks SyncScheduler for an immediate sync. An event's generated client UUID
 * goes back to the caller, who can link attachments to it through eventClientUuid and pass it to
 * awaitEventResult. That wait and reportAwaitedRejection share the in-memory awaitedEvents map, so
 * a rejection is kept only if it is reported while a wait for that UUID is registered.
 */
package uy.dalviren.cadete.data.repo

import android.content.Context
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import uy.dalviren.cadete.data.local.AppDatabase
import uy.dalviren.cadete.data.local.PendingAttachmentEntity
import uy.dalviren.cadete.data.local.PendingEventEntity
import uy.dalviren.cadete.data.local.PendingPositionEntity
import uy.dalviren.cadete.data.local.SyncAlertEntity
import uy.dalviren.cadete.sync.SyncScheduler
import uy.dalviren.cadete.util.nowIso

/**
 * Cola local de acciones pendientes. Encapsula insert de PendingEvent,
 * PendingAttachment y PendingPosition, y agenda el sync al encolar.
 */
class ActionRepository(
    private val context: Context,
    private val db: AppDatabase,
) {

    /**
     * Inserts one event row and returns its new client UUID. occurredAt defaults to nowIso() at
     * call time, while createdAt always comes from the device clock in milliseconds.
     */
    suspend fun enqueueEvent(
        shipmentId: Long,
        type: String,
        note: String? = null,
        reasonCode: String? = null,
        signerName: String? = null,
        codCollected: Double? = null,
        lat: Double? = null,
        lng: Double? = null,
        accuracyM: Double? = null,
        occurredAt: String = nowIso(),
        recipientDocument: String? = null,
        recipientDocumentType: String? = null,
        recipientDocumentCapture: String? = null,
        geoAgeS: Int? = null,
        geoMock: Boolean? = null,
        geoSignals: String? = null,
        newScheduledDate: String? = null,
        slot: String? = null,
        freightPaid: Double? = null,
        courierPrice: Double? = null,
    ): String {
        // Generated here rather than by the caller, so two identical actions still get distinct
        // ids.
        val clientUuid = UUID.randomUUID().toString()
        db.pendingEventDao().insert(
            PendingEventEntity(
                shipmentId = shipmentId,
                clientUuid = clientUuid,
                type = type,
                occurredAt = occurredAt,
                lat = lat,
                lng = lng,
                accuracyM = accuracyM,
                note = note,
                reasonCode = reasonCode,
                signerName = signerName,
                codCollected = codCollected,
                createdAt = System.currentTimeMillis(),
                recipientDocument = recipientDocument,
                recipientDocumentType = recipientDocumentType,
                geoAgeS = geoAgeS,
                appVersionCode = 61,
                recipientDocumentCapture = recipientDocumentCapture,
                geoMock = geoMock,
                geoSignals = geoSignals,
                newScheduledDate = newScheduledDate,
                slot = slot,
                freightPaid = freightPaid,
                courierPrice = courierPrice,
            ),
        )
        // Scheduled only after the insert has returned, so the sync it starts can already see the
        // new row.
        SyncScheduler.scheduleImmediate(context)
        return clientUuid
    }

    /**
     * Attachments get their own random client UUID. eventClientUuid is optional, so a file can be
     * queued without a parent event, and nothing is returned to the caller.
     */
    suspend fun enqueueAttachment(
        shipmentId: Long,
        kind: String,
        filePath: String,
        eventClientUuid: String? = null,
        occurredAt: String = nowIso(),
    ) {
        db.pendingAttachmentDao().insert(
            PendingAttachmentEntity(
                shipmentId = shipmentId,
                clientUuid = UUID.randomUUID().toString(),
                kind = kind,
                eventClientUuid = eventClientUuid,
                occurredAt = occurredAt,
                filePath = filePath,
                createdAt = System.currentTimeMillis(),
            ),
        )
        SyncScheduler.scheduleImmediate(context)
    }

    /**
     * Position rows get no client UUID, and shipmentId may be null. isMock is false unless the
     * caller passes a value.
     */
    suspend fun enqueuePosition(
        lat: Double,
        lng: Double,
        accuracyM: Double?,
        speed: Double?,
        battery: Int?,
        shipmentId: Long?,
        ts: String = nowIso(),
        isMock: Boolean = false,
        signals: String? = null,
    ) {
        db.pendingPositionDao().insert(
            PendingPositionEntity(
                ts = ts,
                lat = lat,
                lng = lng,
                accuracyM = accuracyM,
                speed = speed,
                battery = battery,
                shipmentId = shipmentId,
                createdAt = System.currentTimeMillis(),
                isMock = isMock,
                signals = signals,
            ),
        )
        // Like the other enqueue methods, each queued position requests an immediate sync.
        SyncScheduler.scheduleImmediate(context)
    }

    /** Total de items pendientes en la cola local. */
    fun observePendingCount(): Flow<Int> = combine(
        db.pendingEventDao().observeCount(),
        db.pendingAttachmentDao().observeCount(),
        db.pendingPositionDao().observeCount(),
    ) { events, atts, positions -> events + atts + positions }

    /** Alarmas de sync sin mostrar al cadete. */
    fun observeUnseenAlerts(): Flow<List<SyncAlertEntity>> = db.syncAlertDao().observeUnseen()

    suspend fun markAlertSeen(id: Long) {
        db.syncAlertDao().markSeen(id)
    }

    // clientUuid → mensaje de rechazo ("" = sin rechazo).
    private val awaitedEvents = ConcurrentHashMap<String, String>()

    /**
     * Registra el mensaje de rechazo de un evento esperado por [awaitEventResult].
     * Devuelve true si había alguien esperando ese clientUuid.
     */
    fun reportAwaitedRejection(clientUuid: String, message: String): Boolean =
        awaitedEvents.replace(clientUuid, message) != null

    /**
     * Espera el resultado de un evento recién encolado: mientras siga en la
     * cola local vuelve a consultar cada 500 ms.
     *   • desaparece → [EventResultOutcome.Rejected] si se reportó un rechazo,
     *     si no [EventResultOutcome.Applied]
     *   • sigue a timeout → [EventResultOutcome.Pending]
     */
    suspend fun awaitEventResult(
        shipmentId: Long,
        clientUuid: String,
        sinceMs: Long,
        timeoutMs: Long = 20_000,
    ): EventResultOutcome {
        // Se anota antes del loop para poder recibir un rechazo mientras esperamos.
        awaitedEvents[clientUuid] = NO_REJECTION
        // Uses the wall clock. With the default 20_000 ms and 500 ms pauses, the row is looked up
        // about 40 times before Pending is returned.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            // A missing row is the only signal that the event left the queue. Success and
            // rejection are told apart only through the map entry.
            if (db.pendingEventDao().getByClientUuid(clientUuid) == null) {
                // remove reads the message and unregisters the wait in one step, so a later
                // reportAwaitedRejection for this UUID returns false.
                val rejection = awaitedEvents.remove(clientUuid)
                return when {
                    // Both a null entry and the marker set at the start count as Applied. Any
                    // other reported message becomes Rejected with that text.
                    rejection.isNullOrEmpty() -> EventResultOutcome.Applied
                    else -> EventResultOutcome.Rejected(rejection)
                }
            }
            delay(500)
        }
        // Also unregisters on timeout, so events that stay queued leave no map entry. A rejection
        // reported after this point is dropped.
        awaitedEvents.remove(clientUuid)
        return EventResultOutcome.Pending
    }

    private companion object {
        /**
         * Stored when a wait begins. The replace call in reportAwaitedRejection overwrites it, and
         * awaitEventResult reads it back as no rejection.
         */
        const val NO_REJECTION = ""
    }
}
