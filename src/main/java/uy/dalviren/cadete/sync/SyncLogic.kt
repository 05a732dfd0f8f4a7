package uy.dalviren.cadete.sync

import uy.dalviren.cadete.data.api.dto.EventResult

/** Lógica pura del push de /sync: mapeo status->decisión. */
object SyncLogic {

    /**
     * These must match the server's status strings exactly, because the comparison is
     * case-sensitive.
     */
    const val STATUS_APPLIED = "applied"
    const val STATUS_DUPLICATE = "duplicate"
    const val STATUS_REJECTED = "rejected"

    /** true si el status confirma que el server ya aplicó el evento (nuevo o
     * duplicado). false para `rejected` o cualquier status desconocido. */
    fun isSuccess(status: String): Boolean = status == STATUS_APPLIED || status == STATUS_DUPLICATE

    fun isRejected(status: String): Boolean = status == STATUS_REJECTED

    /** Qué hacer con un evento según su resultado del push. */
    enum class EventOutcome { REMOVE, DISCARD_WITH_ALERT }

    /**
     * message is copied from EventResult and may be null.
     */
    data class EventDecision(
        val clientUuid: String,
        val outcome: EventOutcome,
        val message: String?,
    )

    /**
     * Decide el destino de cada evento del push según su resultado.
     *
     * - `rejected` -> `DISCARD_WITH_ALERT`: el server lo descartó; quien llama
     *   debe sacarlo de la cola y avisar al cadete con [EventResult.message].
     * - Cualquier otro status (`applied`, `duplicate` o desconocido) ->
     *   `REMOVE`: sacarlo de la cola offline.
     */
    fun decideEventOutcomes(results: List<EventResult>): List<EventDecision> =
        results.map { r ->
            val outcome = when {
                // Only "rejected" alerts the courier. An unknown status is still removed from the
                // queue instead of being kept for another push.
                isRejected(r.status) -> EventOutcome.DISCARD_WITH_ALERT
                else -> EventOutcome.REMOVE // applied, duplicate o desconocido
            }
            EventDecision(r.clientUuid, outcome, r.message)
        }

    /** Un adjunto es elegible si no está ligado a un evento o si su evento ya
     * no está pendiente en la cola. */
    fun isAttachmentEligible(eventClientUuid: String?, stillPendingEventUuids: Set<String>): Boolean =
        eventClientUuid == null || eventClientUuid !in stillPendingEventUuids
}
