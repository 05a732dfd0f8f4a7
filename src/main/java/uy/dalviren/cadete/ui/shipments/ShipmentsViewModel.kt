/*
 * Builds the shipment screen's state by merging the locally observed shipments, the pending-action
 * count and in-memory flags for duty, error, loading and a closed shift into one StateFlow.
 * Construction triggers a refresh that reads the courier profile and then the shipments from the
 * server. Toggling duty calls the server first, and only on success updates the flag and starts or
 * stops location tracking.
 */
package uy.dalviren.cadete.ui.shipments

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.dto.ShiftSummary
import uy.dalviren.cadete.data.local.SyncAlertEntity
import uy.dalviren.cadete.location.LocationForegroundService

/**
 * Any state outside this set, except "rescheduled", lands in the done list, so an unknown state is
 * shown as done.
 */
private val ACTIVE_STATES = setOf("requested", "ready", "accepted", "picked_up", "in_transit")

class ShipmentsViewModel(application: Application) : AndroidViewModel(application) {

    private val refreshing = MutableStateFlow(false)
    private val error = MutableStateFlow<String?>(null)
    private val onDuty = MutableStateFlow(ServiceLocator.prefs.isOnDuty)
    private val closedShift = MutableStateFlow<ShiftSummary?>(null)

    // onDuty and error are paired so the outer combine takes five flows. WhileSubscribed(5_000)
    // keeps the upstream alive for five seconds after the last collector leaves.
    val state: StateFlow<ShipmentsUiState> = combine(
        ServiceLocator.shipmentRepository.observeShipments(),
        ServiceLocator.actionRepository.observePendingCount(),
        combine(onDuty, error, ::Pair),
        refreshing,
        closedShift,
    ) { shipments, pending, (duty, err), loading, summary ->
        ShipmentsUiState(
            active = shipments.filter { it.state in ACTIVE_STATES },
            done = shipments.filter { it.state !in ACTIVE_STATES && it.state != "rescheduled" },
            rescheduled = shipments.filter { it.state == "rescheduled" },
            isOnDuty = duty,
            pendingCount = pending,
            refreshing = loading,
            error = err,
            closedShift = summary,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ShipmentsUiState())

    val alerts: Flow<List<SyncAlertEntity>> = ServiceLocator.actionRepository.observeUnseenAlerts()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // The loading flag wraps both calls. A refreshMe failure is ignored and leaves error
            // untouched.
            refreshing.value = true
            ServiceLocator.courierRepository.refreshMe().onSuccess { me ->
                onDuty.value = me.isOnDuty
            }
            // Only this result sets or clears error, so a later success hides an earlier
            // duty-toggle error too.
            ServiceLocator.shipmentRepository.refreshFromServer()
                .onFailure { error.value = it.message }
                .onSuccess { error.value = null }
            refreshing.value = false
        }
    }

    fun toggleDuty(on: Boolean, lat: Double?, lng: Double?) {
        viewModelScope.launch {
            val result = ServiceLocator.courierRepository.setDuty(on, lat, lng)
            // The duty flag changes only after the server accepts the change. On failure it keeps
            // its old value.
            result.onSuccess { summary ->
                onDuty.value = on
                val ctx = getApplication<Application>()
                if (on) {
                    LocationForegroundService.start(ctx)
                } else {
                    LocationForegroundService.stop(ctx)
                    // The summary is kept only when going off duty and stays until
                    // dismissShiftSummary nulls it.
                    closedShift.value = summary // resumen de la jornada cerrada
                }
            }.onFailure { error.value = it.message }
        }
    }

    fun dismissShiftSummary() { closedShift.value = null }

    fun dismissAlert(id: Long) {
        viewModelScope.launch { ServiceLocator.actionRepository.markAlertSeen(id) }
    }
}
