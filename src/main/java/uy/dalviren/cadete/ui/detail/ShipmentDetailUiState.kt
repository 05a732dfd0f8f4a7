package uy.dalviren.cadete.ui.detail

import uy.dalviren.cadete.data.api.dto.Shipment

/**
 * Starts as loading with no shipment, so the screen shows progress before any data arrives.
 */
data class ShipmentDetailUiState(
    val shipment: Shipment? = null,
    val loading: Boolean = true,
    val error: String? = null,
    val pickupBusy: Boolean = false,
    /** Mensaje de rechazo al confirmar retiro. */
    val pickupRejected: String? = null,
    /** El retiro quedó encolado. */
    val pickupQueued: Boolean = false,
)
