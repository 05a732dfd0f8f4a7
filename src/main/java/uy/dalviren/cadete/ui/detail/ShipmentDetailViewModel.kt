/*
 * Holds one shipment's detail screen state in a StateFlow and turns courier actions into queued
 * events. load runs on creation and after a rejected pickup, showing the cached shipment before
 * the server refresh replaces it. Each send method enqueues through the action repository and then
 * updates the shown state through applyOptimisticState. Only sendPickedUp waits for the event's
 * outcome and drives the pickupBusy, pickupRejected and pickupQueued flags.
 */
package uy.dalviren.cadete.ui.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.repo.EventResultOutcome

class ShipmentDetailViewModel(private val shipmentId: Long) : ViewModel() {

    /**
     * Only this class writes the state, and every update copies the current value so that fields
     * it does not name are kept.
     */
    private val _state = MutableStateFlow(ShipmentDetailUiState())
    val state: StateFlow<ShipmentDetailUiState> = _state

    init { load() }

    fun load() {
        viewModelScope.launch {
            // Show cached data first, then refresh from the server.
            val cached = ServiceLocator.shipmentRepository.getCachedById(shipmentId)
            if (cached != null) {
                _state.value = _state.value.copy(shipment = cached, loading = true)
            }
            // On failure the shipment is reset to the cached copy read above, and the error
            // message is shown with it.
            ServiceLocator.shipmentRepository.refreshOne(shipmentId)
                .onSuccess { fresh ->
                    _state.value = _state.value.copy(shipment = fresh, loading = false, error = null)
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        loading = false,
                        error = e.message,
                        shipment = cached
                    )
                }
        }
    }

    /** Enqueues the event through the action repository and applies an optimistic state change. */
    fun sendEvent(
        type: String,
        note: String? = null,
        reasonCode: String? = null,
        lat: Double? = null,
        lng: Double? = null,
        accuracyM: Double? = null,
        geoAgeS: Int? = null,
        geoMock: Boolean? = null,
        geoSignals: String? = null
    ) {
        // The optimistic change runs only after enqueueEvent returns, so an enqueue that throws
        // leaves the shown state untouched.
        viewModelScope.launch {
            ServiceLocator.actionRepository.enqueueEvent(
                shipmentId = shipmentId,
                type = type,
                note = note,
                reasonCode = reasonCode,
                lat = lat,
                lng = lng,
                accuracyM = accuracyM,
                geoAgeS = geoAgeS,
                geoMock = geoMock,
                geoSignals = geoSignals,
            )
            // Optimistic state update.
            applyOptimisticState(type)
        }
    }

    /** Enqueues a pickup event, then awaits its result and updates the busy flag,
     *  the rejection message and the queued flag accordingly. */
    fun sendPickedUp(
        lat: Double?,
        lng: Double?,
        accuracyM: Double?,
        geoAgeS: Int?,
        geoMock: Boolean?,
        geoSignals: String?,
        courierPrice: Double? = null,
    ) {
        // pickupBusy is set before the coroutine starts, so a repeated call while a pickup awaits
        // its result is ignored instead of queuing a second event.
        if (_state.value.pickupBusy) return
        _state.value = _state.value.copy(pickupBusy = true)
        viewModelScope.launch {
            val t0 = System.currentTimeMillis()
            val repo = ServiceLocator.actionRepository
            // The outbox ID returned here is passed with shipmentId and t0 to awaitEventResult.
            val outboxId = repo.enqueueEvent(
                shipmentId = shipmentId,
                type = "picked_up",
                lat = lat, lng = lng, accuracyM = accuracyM,
                geoAgeS = geoAgeS, geoMock = geoMock, geoSignals = geoSignals,
                courierPrice = courierPrice,
            )
            // Every outcome clears pickupBusy, and only Applied and Pending apply the optimistic
            // in_transit change.
            when (val r = repo.awaitEventResult(shipmentId, outboxId, t0)) {
                is EventResultOutcome.Applied -> {
                    applyOptimisticState("picked_up")
                    _state.value = _state.value.copy(pickupBusy = false)
                }
                is EventResultOutcome.Rejected -> {
                    _state.value = _state.value.copy(pickupBusy = false, pickupRejected = r.message)
                    // load does not touch pickupRejected, so the message stays visible after the
                    // reload.
                    load() // reload so the rendered state matches the server
                }
                is EventResultOutcome.Pending -> {
                    // Pending keeps the optimistic in_transit state and raises pickupQueued, which
                    // stays set until the message is dismissed.
                    applyOptimisticState("picked_up")
                    _state.value = _state.value.copy(pickupBusy = false, pickupQueued = true)
                }
            }
        }
    }

    /** "Ya retiré, no estoy en el lugar": a pickup sent with its own reason code. */
    fun sendPickedUpElsewhere(courierPrice: Double? = null) {
        viewModelScope.launch {
            // Unlike sendPickedUp, this path neither checks nor sets pickupBusy and does not wait
            // for the event's result.
            ServiceLocator.actionRepository.enqueueEvent(
                shipmentId = shipmentId,
                type = "picked_up",
                note = "Ya retiré, no estoy en el lugar",
                reasonCode = "picked_up_elsewhere",
                courierPrice = courierPrice,
            )
            applyOptimisticState("picked_up")
        }
    }

    fun dismissPickupMessage() {
        _state.value = _state.value.copy(pickupRejected = null, pickupQueued = false)
    }

    /**
     * Maps an event type to the shown state: accepted gives accepted, picked_up or in_transit give
     * in_transit, and any other type keeps the current state. For example, picked_up on an
     * accepted shipment shows in_transit, and with no shipment loaded nothing changes.
     */
    private fun applyOptimisticState(eventType: String) {
        val shipment = _state.value.shipment ?: return
        val newRemoteState = when (eventType) {
            "accepted"              -> "accepted"
            "picked_up", "in_transit" -> "in_transit"
            else                    -> shipment.state
        }
        if (newRemoteState != shipment.state) {
            _state.value = _state.value.copy(shipment = shipment.copy(state = newRemoteState))
        }
    }

    /**
     * The view model takes shipmentId in its constructor. create ignores modelClass and always
     * builds a ShipmentDetailViewModel, which is why the cast is unchecked.
     */
    class Factory(private val shipmentId: Long) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ShipmentDetailViewModel(shipmentId) as T
    }
}
