package uy.dalviren.cadete.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.dto.EventsRequestBody
import uy.dalviren.cadete.data.api.dto.OutgoingEvent
import uy.dalviren.cadete.data.api.dto.OutgoingPosition
import uy.dalviren.cadete.data.api.dto.PositionsRequestBody
import uy.dalviren.cadete.data.local.PendingEventEntity
import uy.dalviren.cadete.data.local.PendingPositionEntity
import uy.dalviren.cadete.data.local.SyncAlertEntity
import uy.dalviren.cadete.push.PushRetryPolicy
import uy.dalviren.cadete.push.PushTokenManager

/** Convierte la row cruda a DTO de wire. */
fun PendingEventEntity.toOutgoing() = OutgoingEvent(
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
    recipientDocument = recipientDocument,
    recipientDocumentType = recipientDocumentType,
    recipientDocumentCapture = recipientDocumentCapture,
    // Edad y mock medidos en el fix, se mandan tal cual.
    geoAgeS = geoAgeS,
    appVersion = appVersionCode,
    geoMock = geoMock,
    geoSignals = geoSignals,
    newScheduledDate = newScheduledDate,
    slot = slot,
    freightPaid = freightPaid,
    courierPrice = courierPrice,
)

/**
 * Field-for-field copy into the wire DTO. The stored column lng is sent as lng, as in the event
 * mapping above. Being private, only this file builds an OutgoingPosition from a row.
 */
private fun PendingPositionEntity.toOutgoing() = OutgoingPosition(
    ts = ts,
    lat = lat,
    lng = lng,
    accuracyM = accuracyM,
    speed = speed,
    battery = battery,
    shipmentId = shipmentId,
    isMock = isMock,
    signals = signals,
)

/**
 * Vacía la cola local contra el backend (eventos, adjuntos, posiciones) y después trae los
 * envíos. Lo agenda [SyncScheduler]. Error de red o 5xx → retry (backoff); cualquier otra
 * respuesta deja las filas en la cola hasta la próxima corrida.
 */
class SyncWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        ServiceLocator.init(applicationContext)
        val prefs = ServiceLocator.prefs
        // Sin sesión no hay a quién mandarle la cola; queda guardada hasta el próximo login.
        if (prefs.token == null) return Result.success()
        return try {
            var retry = pushEvents()
            retry = pushAttachments() || retry
            retry = pushPositions() || retry
            val now = System.currentTimeMillis()
            if (PushRetryPolicy.shouldRetryOnSync(prefs.pushStatus, prefs.pushStatusAt, now)) {
                PushTokenManager.registerCurrentToken()
            }
            ServiceLocator.shipmentRepository.refreshFromServer()
            if (retry) Result.retry() else Result.success()
        } catch (e: IOException) {
            Result.retry()
        }
    }

    /** Eventos por envío. Devuelve true si hay que reintentar (5xx). */
    private suspend fun pushEvents(): Boolean {
        val dao = ServiceLocator.db.pendingEventDao()
        var retry = false
        for (shipmentId in dao.getShipmentIdsWithPending()) {
            val rows = dao.getByShipment(shipmentId)
            if (rows.isEmpty()) continue
            val response = ServiceLocator.api.postEvents(shipmentId, EventsRequestBody(rows.map { it.toOutgoing() }))
            val data = response.body()?.data
            if (!response.isSuccessful || response.body()?.ok != true || data == null) {
                if (response.code() >= 500) retry = true
                continue
            }
            val byUuid = rows.associateBy { it.clientUuid }
            for (decision in SyncLogic.decideEventOutcomes(data.results)) {
                val row = byUuid[decision.clientUuid] ?: continue
                if (decision.outcome == SyncLogic.EventOutcome.DISCARD_WITH_ALERT) {
                    // Se reporta antes de borrar la fila: awaitEventResult lee el rechazo
                    // cuando la fila ya no está.
                    val message = decision.message ?: "El servidor rechazó la acción"
                    if (!ServiceLocator.actionRepository.reportAwaitedRejection(row.clientUuid, message)) {
                        ServiceLocator.db.syncAlertDao().insert(
                            SyncAlertEntity(shipmentId = shipmentId, message = message, createdAt = System.currentTimeMillis()),
                        )
                    }
                }
                dao.delete(row)
            }
            ServiceLocator.shipmentRepository.cacheOne(data.shipment)
        }
        return retry
    }

    /** Adjuntos cuyo evento ya salió de la cola. Devuelve true si hay que reintentar (5xx). */
    private suspend fun pushAttachments(): Boolean {
        val eventDao = ServiceLocator.db.pendingEventDao()
        val attachmentDao = ServiceLocator.db.pendingAttachmentDao()
        val stillPending = eventDao.getShipmentIdsWithPending()
            .flatMap { eventDao.getByShipment(it) }
            .map { it.clientUuid }
            .toSet()
        var retry = false
        for (row in attachmentDao.getAll()) {
            if (!SyncLogic.isAttachmentEligible(row.eventClientUuid, stillPending)) continue
            val file = File(row.filePath)
            // Sin archivo no hay nada que subir: se descarta la fila.
            if (!file.exists()) {
                attachmentDao.delete(row)
                continue
            }
            val text = "text/plain".toMediaType()
            val response = ServiceLocator.api.postAttachment(
                row.shipmentId,
                MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("image/jpeg".toMediaType())),
                row.kind.toRequestBody(text),
                row.clientUuid.toRequestBody(text),
                (row.eventClientUuid ?: "").toRequestBody(text),
                row.occurredAt.toRequestBody(text),
            )
            if (response.isSuccessful && response.body()?.ok == true) {
                attachmentDao.delete(row)
                file.delete()
            } else if (response.code() >= 500) {
                retry = true
            }
        }
        return retry
    }

    /**
     * Posiciones en lotes, de la más vieja a la más nueva. El estado de push viaja con el lote
     * cuando [PushRetryPolicy.shouldReportStatus] lo pide. Devuelve true si hay que reintentar.
     */
    private suspend fun pushPositions(): Boolean {
        val dao = ServiceLocator.db.pendingPositionDao()
        val prefs = ServiceLocator.prefs
        while (true) {
            val batch = dao.getOldest(POSITIONS_BATCH)
            if (batch.isEmpty()) return false
            val now = System.currentTimeMillis()
            val status = prefs.pushStatus
            val report = PushRetryPolicy.shouldReportStatus(status, prefs.lastReportedPushStatus, prefs.lastReportedPushStatusAt, now)
            val response = ServiceLocator.api.postPositions(
                PositionsRequestBody(batch.map { it.toOutgoing() }, pushStatus = if (report) status else null),
            )
            if (!response.isSuccessful || response.body()?.ok != true) return response.code() >= 500
            dao.deleteByIds(batch.map { it.id })
            if (report) {
                prefs.lastReportedPushStatus = status
                prefs.lastReportedPushStatusAt = now
            }
        }
    }

    private companion object {
        const val POSITIONS_BATCH = 100
    }
}
