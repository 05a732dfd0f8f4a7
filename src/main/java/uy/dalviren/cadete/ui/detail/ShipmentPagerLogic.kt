package uy.dalviren.cadete.ui.detail

import uy.dalviren.cadete.data.api.dto.Shipment

/**
 * Ordering logic for the horizontal detail pager.
 *
 * Keeps the shipments that are in an active state, plus the opened shipment whatever
 * its state, in the order given, and returns their IDs.
 */
object ShipmentPagerLogic {

    private val ACTIVE_STATES = setOf("requested", "accepted", "picked_up", "in_transit")

    /**
     * The opened shipment is kept even when inactive so it can still be shown. Board order is
     * preserved; an empty list yields no ids.
     */
    fun orderedIds(shipments: List<Shipment>, openedId: Long): List<Long> {
        return shipments
            .filter { it.state in ACTIVE_STATES || it.id == openedId }
            .map { it.id }
    }
}
