/*
 * Keeps the route screen's state in a StateFlow and syncs it with the route repository, starting
 * with a load when created. Load, optimize and save each set a busy flag, clear any error and call
 * the repository. They then either rebuild the whole state from the returned route, or clear the
 * flag and keep the failure message. The two move methods only reorder the local lists, which
 * saving later sends as one id list.
 */
package uy.dalviren.cadete.ui.route

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.dto.RouteData

class RouteViewModel : ViewModel() {
    private val _state = MutableStateFlow(RouteUiState())
    val state: StateFlow<RouteUiState> = _state

    init { load() }

    fun load() {
        viewModelScope.launch {
            // Clearing error here hides a previous failure while the retry runs.
            _state.value = _state.value.copy(loading = true, error = null)
            ServiceLocator.routeRepository.getRoute()
                .onSuccess { applyRoute(it, loading = false, saving = false) }
                .onFailure { _state.value = _state.value.copy(loading = false, error = it.message) }
        }
    }

    /**
     * Coordinates may be null; they are handed to the repository as given.
     */
    fun optimize(lat: Double?, lng: Double?) {
        viewModelScope.launch {
            _state.value = _state.value.copy(saving = true, error = null)
            ServiceLocator.routeRepository.optimize(lat, lng)
                .onSuccess { applyRoute(it, loading = false, saving = false) }
                .onFailure { _state.value = _state.value.copy(saving = false, error = it.message) }
        }
    }

    fun saveOrder() {
        viewModelScope.launch {
            _state.value = _state.value.copy(saving = true, error = null)
            // Geocoded stops first, then the ones without coordinates
            val ids = (_state.value.geocoded + _state.value.withoutGeo).map { it.shipmentId }
            // On success the route the server returns replaces the local lists, so the screen
            // shows the order that was actually stored.
            ServiceLocator.routeRepository.setOrder(ids)
                .onSuccess { applyRoute(it, loading = false, saving = false) }
                .onFailure { _state.value = _state.value.copy(saving = false, error = it.message) }
        }
    }

    fun moveGeocoded(from: Int, to: Int) {
        _state.value = _state.value.copy(geocoded = RouteOrder.move(_state.value.geocoded, from, to))
    }

    fun moveWithoutGeo(from: Int, to: Int) {
        _state.value = _state.value.copy(withoutGeo = RouteOrder.move(_state.value.withoutGeo, from, to))
    }

    private fun applyRoute(data: RouteData, loading: Boolean, saving: Boolean) {
        // A new state is built rather than copied, so error goes back to null; filter keeps each
        // stop's incoming order within its own list.
        _state.value = RouteUiState(
            origin = data.origin,
            geocoded = data.stops.filter { it.hasGeo },
            withoutGeo = data.stops.filter { !it.hasGeo },
            routing = data.routing,
            finalStop = data.finalStop,
            loading = loading,
            saving = saving,
        )
    }
}
