/*
 * Immutable state for the shipments screen, whose defaults describe an empty, off-duty, idle
 * screen with no error and no closed-shift summary.
 */
package uy.dalviren.cadete.ui.shipments

import uy.dalviren.cadete.data.api.dto.ShiftSummary
import uy.dalviren.cadete.data.api.dto.Shipment

data class ShipmentsUiState(
    val active: List<Shipment> = emptyList(),
    val done: List<Shipment> = emptyList(),
    val rescheduled: List<Shipment> = emptyList(),
    val isOnDuty: Boolean = false,
    val pendingCount: Int = 0,
    val refreshing: Boolean = false,
    val error: String? = null,
    /**
     * Resumen del último turno cerrado, si hay uno para mostrar.
     */
    val closedShift: ShiftSummary? = null,
)
