/*
 * Turns device location fixes into turn-by-turn navigation screen state. The init block first
 * seeds the destination from the cached shipment. The first fix has no tracker yet, so it fetches
 * a route. A successful route is decoded into a RouteGeometry and wrapped in a RouteTracker, and
 * later fixes are run through that tracker. Each tracked fix may yield a spoken cue and always
 * replaces the published state. The tracker, the fetchingRoute flag and lastBearing are shared
 * between the fix handler and the route coroutine. Cues are only spoken after attachTts.
 */
package uy.dalviren.cadete.ui.nav

import android.location.Location
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.dto.NavManeuver
import uy.dalviren.cadete.data.api.dto.NavigationRouteData
import uy.dalviren.cadete.data.repo.NavigationRouteOutcome
import uy.dalviren.cadete.nav.Polyline6
import uy.dalviren.cadete.nav.RouteGeometry
import uy.dalviren.cadete.nav.RouteManeuver
import uy.dalviren.cadete.nav.RouteTracker
import uy.dalviren.cadete.nav.VoiceCue
import uy.dalviren.cadete.util.GeoIntegrity

/**
 * Compared with the fix's speed using a strict greater-than. A speed of 2.0 sends lastBearing as
 * the heading, while 1.5 or 1.0 sends none.
 */
private const val MIN_SPEED_FOR_HEADING_MS = 1.5

/**
 * Turn-by-turn navigation state. The screen renders [state] and forwards location fixes and
 * camera gestures. The destination is the shipment's pickup or dropoff, selected by [target].
 */
class NavigationViewModel(
    private val shipmentId: Long,
    private val target: String? = null,
) : ViewModel() {
    private val _state = MutableStateFlow(NavigationUiState())
    val state: StateFlow<NavigationUiState> = _state

    private val voiceCue = VoiceCue()
    /**
     * Stays null until the first successful route. While it is null, every fix asks for a route
     * instead of being tracked.
     */
    private var tracker: RouteTracker? = null
    /**
     * Stops route requests from overlapping. Fixes that arrive during a fetch reach requestRoute,
     * which returns at once.
     */
    private var fetchingRoute = false
    private var tts: TtsSpeaker? = null
    /**
     * Starts at 0.0 and keeps the most recent bearing a fix reported. It fills in the published
     * bearing for fixes that carry none, and it is the heading sent with route requests.
     */
    private var lastBearing = 0.0

    init {
        // Seed the destination from the cached shipment before the first route arrives.
        viewModelScope.launch {
            val shipment = ServiceLocator.shipmentRepository.getCachedById(shipmentId)
            // Every target other than TARGET_PICKUP, null included, selects the dropoff.
            val endpoint = if (target == TARGET_PICKUP) shipment?.pickup else shipment?.dropoff
            _state.value = _state.value.copy(
                destinationLat = endpoint?.lat, destinationLng = endpoint?.lng,
                destinationName = endpoint?.name ?: shipment?.name,
            )
        }
    }

    fun attachTts(speaker: TtsSpeaker) { tts = speaker }
    fun onVoiceAvailability(available: Boolean) {
        _state.value = _state.value.copy(voiceAvailable = available)
    }

    fun onLocation(location: Location) = onLocationFix(
        location.latitude, location.longitude,
        if (location.hasAccuracy()) location.accuracy.toDouble() else null,
        if (location.hasBearing()) location.bearing.toDouble() else null,
        if (location.hasSpeed()) location.speed.toDouble() else null,
        GeoIntegrity.isMockLocation(location),
    )

    fun onLocationFix(lat: Double, lng: Double, accuracyM: Double?, bearing: Double?, speed: Double?, isMock: Boolean) {
        // mockBlocked only ever latches to true; a later real fix does not clear it.
        if (isMock) _state.value = _state.value.copy(mockBlocked = true)
        if (bearing != null) lastBearing = bearing

        val activeTracker = tracker
        if (activeTracker == null) {
            requestRoute(lat, lng, accuracyM, speed)
            return
        }

        // The same timestamp feeds both the tracker update and the reroute throttle check below.
        val now = System.currentTimeMillis()
        val tracked = activeTracker.update(lat, lng, accuracyM, bearing, speed, now)

        // A null cue, or a speaker that was never attached, means nothing is spoken for this fix.
        voiceCue.cueFor(tracked.currentManeuver, tracked.distanceToNextManeuverM, tracked.arrived)?.let { cue ->
            tts?.speak(cue.text)
        }

        _state.value = _state.value.copy(
            snapped = tracked.snapped, bearing = bearing ?: lastBearing,
            remainingM = tracked.remainingM, remainingS = tracked.remainingS,
            currentManeuver = tracked.currentManeuver, nextManeuver = tracked.nextManeuver,
            distanceToNextManeuverM = tracked.distanceToNextManeuverM,
            offRoute = tracked.offRoute, arrived = tracked.arrived,
        )

        // Re-route when off the line, throttled by the tracker.
        if (tracked.offRoute && !fetchingRoute && activeTracker.shouldReroute(now)) {
            requestRoute(lat, lng, accuracyM, speed)
        }
    }

    private fun requestRoute(lat: Double, lng: Double, accuracyM: Double?, speed: Double?) {
        if (fetchingRoute) return
        fetchingRoute = true
        // The first route shows loading; any later fetch is a reroute and shows rerouting
        // instead.
        val firstRoute = tracker == null
        _state.value = _state.value.copy(
            loading = firstRoute,
            error = null,
            rerouting = !firstRoute,
        )
        // Only send a heading when moving fast enough for the bearing to be meaningful.
        val heading = if (speed != null && speed > MIN_SPEED_FOR_HEADING_MS) lastBearing else null
        viewModelScope.launch {
            // On Unavailable the tracker is left as it is. A failed reroute therefore keeps
            // tracking the old route while the fallback message shows.
            when (val result = ServiceLocator.navigationRepository.getRoute(shipmentId, lat, lng, accuracyM, heading, target)) {
                is NavigationRouteOutcome.Success -> applyRoute(result.data)
                is NavigationRouteOutcome.Unavailable ->
                    _state.value = _state.value.copy(
                        loading = false, fallbackToGoogleMaps = true, fallbackMessage = result.message,
                        rerouting = false,
                    )
            }
            // Runs after either outcome, so the next off-route fix or first fix may request again.
            fetchingRoute = false
        }
    }

    private fun applyRoute(data: NavigationRouteData) {
        val shape = Polyline6.decode(data.geometry)
        val geometry = RouteGeometry(
            points = shape,
            maneuvers = data.maneuvers.map { it.toRouteManeuver() },
            totalDistanceM = data.distanceM,
            totalDurationS = data.durationS,
        )
        // Replacing the tracker discards the previous route's progress. Tracking restarts on the
        // new geometry.
        tracker = RouteTracker(geometry)
        // The response's destination overrides the cached seed. Its name falls back to the seeded
        // name when the response has none.
        _state.value = _state.value.copy(
            loading = false, rerouting = false, error = null,
            routePoints = shape,
            destinationLat = data.destination.lat, destinationLng = data.destination.lng,
            destinationName = data.destination.name ?: _state.value.destinationName,
            remainingM = data.distanceM, remainingS = data.durationS,
        )
    }

    fun setFollowing(following: Boolean) {
        _state.value = _state.value.copy(following = following)
    }

    override fun onCleared() {
        // Releases the speaker given to attachTts. Clearing the reference keeps later fixes from
        // calling into it.
        tts?.shutdown()
        tts = null
        super.onCleared()
    }

    companion object {
        const val TARGET_PICKUP = "pickup"
    }

    class Factory(
        private val shipmentId: Long,
        private val target: String? = null,
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked, so this factory returns a NavigationViewModel whatever modelClass
         * is asked for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            NavigationViewModel(shipmentId, target) as T
    }
}

/**
 * Copies the maneuver's fields one to one into the tracker's RouteManeuver type.
 */
private fun NavManeuver.toRouteManeuver() = RouteManeuver(
    index = index,
    type = type,
    instruction = instruction,
    verbalPre = verbalPre,
    verbalPost = verbalPost,
    streetNames = streetNames,
    beginShapeIndex = beginShapeIndex,
    endShapeIndex = endShapeIndex,
    distanceM = distanceM,
    durationS = durationS,
)
