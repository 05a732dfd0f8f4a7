package uy.dalviren.cadete.ui.scan

import uy.dalviren.cadete.data.api.dto.Shipment
import uy.dalviren.cadete.data.repo.ActionRepository
import uy.dalviren.cadete.data.repo.EventResultOutcome

/** Awaits the event result for one shipment and returns it paired with that shipment. */
internal suspend fun markAsPickedUpOutcome(
    shipment: Shipment,
    action: ActionRepository,
    uuid: String,
    since: Long,
): Pair<Shipment, EventResultOutcome> =
    shipment to action.awaitEventResult(shipment.id, uuid, since)
