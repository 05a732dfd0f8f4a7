/*
 * Keeps the courier's trip screen state as one StateFlow built from cached shipments, duty status,
 * the active stop, refresh progress and the closed-shift summary. Each action launches a coroutine
 * in viewModelScope that calls a repository from ServiceLocator and then writes one of the private
 * MutableStateFlows. That write makes the combine rebuild the UI state through the TripLogic
 * helpers. Route data is loaded on refresh and on trip start. The active stop is mirrored to
 * prefs, and a collector started in init releases it when TripLogic says it no longer applies.
 */
package uy.dalviren.cadete.ui.trip

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.dto.RouteFinalStop
import uy.dalviren.cadete.data.api.dto.RouteOrigin
import uy.dalviren.cadete.data.api.dto.RouteRouting
import uy.dalviren.cadete.data.api.dto.RouteStop
import uy.dalviren.cadete.data.api.dto.ShiftSummary
import uy.dalviren.cadete.location.LocationForegroundService
import uy.dalviren.cadete.util.ImageUtil

class TripViewModel(application: Application) : AndroidViewModel(application) {

    private val prefs = ServiceLocator.prefs

    /**
     * Seeded from prefs so the screen shows the last known duty status until refreshMe answers in
     * refresh.
     */
    private val onDuty = MutableStateFlow(prefs.isOnDuty)

    /**
     * Prefs has no null, so setActiveStop stores -1 for "no stop"; any value of 0 or below reads
     * back as null.
     */
    private val activeStopId = MutableStateFlow<Long?>(
        prefs.activeStopShipmentId.let { if (it <= 0L) null else it },
    )

    private val refreshing = MutableStateFlow(false)

    private val error = MutableStateFlow<String?>(null)

    private val closedShift = MutableStateFlow<ShiftSummary?>(null)

    private val routeOrigin = MutableStateFlow<RouteOrigin?>(null)
    private val routeGeocoded = MutableStateFlow<List<RouteStop>>(emptyList())
    private val routeRouting = MutableStateFlow<RouteRouting?>(null)
    private val finalStop = MutableStateFlow<RouteFinalStop?>(null)

    /**
     * Route and finalStop values are read with .value, not combined, so a change to them shows
     * only when one of the combined flows next emits; an error shows as soon as it is set.
     */
    val state: StateFlow<TripUiState> = combine(
        ServiceLocator.shipmentRepository.observeShipments(),
        combine(onDuty, error, ::Pair),
        activeStopId,
        refreshing,
        closedShift,
    ) { shipments, (duty, err), active, refresh, summary ->
        TripUiState(
            isOnDuty = duty,
            courierFirstName = TripLogic.firstName(prefs.courierName),
            stops = TripLogic.tripStops(shipments, active),
            toAccept = TripLogic.toAccept(shipments),
            guidesPending = TripLogic.guidesPending(shipments),
            activeStopShipmentId = active,
            todayStopsCount = TripLogic.todayStopsCount(shipments),
            pendingPickupCount = TripLogic.pendingPickupCount(shipments),
            rescheduledTodayCount = TripLogic.rescheduledTodayCount(shipments),
            routeOrigin = routeOrigin.value,
            routeGeocoded = routeGeocoded.value,
            routeRouting = routeRouting.value,
            finalStop = finalStop.value,
            refreshing = refresh,
            error = err,
            closedShift = summary,
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        TripUiState(),
    )

    init {
        // Runs once per ViewModel instance, so opening the screen always triggers a server sync.
        refresh()
        // Libera el stop activo cuando TripLogic indica que ya no corresponde.
        viewModelScope.launch {
            // The value is written only when it differs from the current one. Writing it emits
            // activeStopId again and re-runs this combine, and the comparison ends that loop once
            // the cleared value matches.
            combine(
                ServiceLocator.shipmentRepository.observeShipments(),
                activeStopId,
            ) { shipments, active -> TripLogic.clearedActiveStopId(active, shipments) }
                .collect { cleared ->
                    if (cleared != activeStopId.value) setActiveStop(cleared)
                }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            refreshing.value = true
            // Sincronizar onDuty con el servidor.
            ServiceLocator.courierRepository.refreshMe().onSuccess { me ->
                onDuty.value = me.isOnDuty
            }
            val result = ServiceLocator.shipmentRepository.refreshFromServer()
            // A success stores null here, so a good refresh also wipes an earlier error; a failed
            // refreshMe leaves onDuty and error as they were.
            error.value = result.exceptionOrNull()?.message
            // Best-effort: los errores al cargar la ruta se ignoran.
            loadRoute()
            // Refreshing is cleared last so the state rebuild it triggers also picks up the route
            // values set above.
            refreshing.value = false
        }
    }

    private suspend fun loadRoute() {
        ServiceLocator.routeRepository.getRoute().onSuccess { route ->
            routeOrigin.value = route.origin
            // Only stops with hasGeo are kept, so routeGeocoded can be shorter than the route's
            // stop list.
            routeGeocoded.value = route.stops.filter { it.hasGeo }
            routeRouting.value = route.routing
            finalStop.value = route.finalStop
        }
    }

    fun acceptShipment(id: Long) {
        viewModelScope.launch {
            // The event is queued for the server first; the local state change then makes
            // observeShipments emit, which moves the shipment out of toAccept.
            ServiceLocator.actionRepository.enqueueEvent(id, "accepted")
            ServiceLocator.shipmentRepository.markStateLocally(id, "accepted")
        }
    }

    fun uploadGuidePhoto(id: Long, photo: File) {
        viewModelScope.launch {
            val pendingDir = File(getApplication<Application>().filesDir, "pending_attachments").apply { mkdirs() }
            // nanoTime keeps each compressed file name distinct within the pending_attachments
            // folder.
            val compressed = File(pendingDir, "guide_${System.nanoTime()}.jpg")
            ImageUtil.compressToJpeg(photo, compressed)
            ServiceLocator.actionRepository.enqueueAttachment(id, "photo_delivery", compressed.absolutePath)
            // The caller's photo file is deleted once the compressed copy is queued, so the caller
            // must not reuse it.
            photo.delete()
            ServiceLocator.shipmentRepository.getCachedById(id)?.let {
                // Clearing needsGuidePhoto in the cache takes the shipment out of guidesPending
                // without waiting for the upload.
                ServiceLocator.shipmentRepository.cacheOne(it.copy(needsGuidePhoto = false))
            }
        }
    }

    fun acceptAll() {
        // Works from the current state snapshot, and each accept runs in its own coroutine, so the
        // accepts are not ordered.
        state.value.toAccept.forEach { acceptShipment(it.id) }
    }

    fun startTrip() {
        // With no stops today the call returns at once, and no duty request is sent.
        if (state.value.todayStopsCount == 0) return
        viewModelScope.launch {
            // On failure onDuty, the location service and the route stay unchanged; only the error
            // message is shown.
            ServiceLocator.courierRepository.setDuty(true, null, null).onSuccess {
                onDuty.value = true
                LocationForegroundService.start(getApplication())
                // Cargar la ruta al comenzar el viaje.
                loadRoute()
            }.onFailure { error.value = it.message }
        }
    }

    fun finishTrip() {
        viewModelScope.launch {
            ServiceLocator.courierRepository.setDuty(false, null, null).onSuccess { summary ->
                onDuty.value = false
                LocationForegroundService.stop(getApplication())
                // The summary stays visible until dismissShiftSummary sets it back to null.
                closedShift.value = summary
                // Limpiar el stop activo del viaje cerrado.
                setActiveStop(null)
            }.onFailure { error.value = it.message }
        }
    }

    fun setActiveStop(shipmentId: Long?) {
        // Prefs are written before the flow so a restart reads the same stop the UI shows.
        prefs.activeStopShipmentId = shipmentId ?: -1L
        activeStopId.value = shipmentId
    }

    /** Cierra el resumen del turno. */
    fun dismissShiftSummary() {
        closedShift.value = null
    }
}
