/*
 * Backs an account screen with a single AccountUiState flow. load fills it first from the cached
 * profile and then from a network fetch, and the edit methods change that state in place. The
 * three save methods follow one path: they stop when no profile is loaded, when the app is offline
 * or when the same save is already running. Then they ask ProfileFormLogic for a request body and,
 * when there is one, send it and apply the returned profile. Push status is reread from
 * preferences into its own flow, and zone geometry is fetched only when the map needs it.
 */
package uy.dalviren.cadete.ui.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.dto.FormOptions
import uy.dalviren.cadete.data.api.dto.Profile
import uy.dalviren.cadete.push.PushTokenManager
import uy.dalviren.cadete.update.UpdateChecker
import uy.dalviren.cadete.util.ZoneSelection

class AccountViewModel : ViewModel() {

    private val _state = MutableStateFlow(AccountUiState())
    val state: StateFlow<AccountUiState> = _state

    /**
     * Starts at 0 until the repository emits, and keeps collecting for 5 seconds after the last
     * subscriber leaves so a quick screen rotation does not restart the upstream flow.
     */
    val pendingCount: StateFlow<Int> = ServiceLocator.actionRepository.observePendingCount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    /**
     * Read synchronously from preferences at construction; it changes only when refreshPushStatus
     * rereads it.
     */
    private val _pushState = MutableStateFlow(
        AccountPushState(status = ServiceLocator.prefs.pushStatus)
    )
    val pushState: StateFlow<AccountPushState> = _pushState

    /** Vuelve a leer el estado guardado en las preferencias. */
    fun refreshPushStatus() {
        _pushState.value = AccountPushState(status = ServiceLocator.prefs.pushStatus)
    }

    /** Reintenta obtener/enviar el token y muestra el resultado al instante. */
    fun retryPush() {
        PushTokenManager.registerCurrentToken(force = true)
        refreshPushStatus()
        // Vuelve a leer el estado pasados unos segundos, por si el reenvío tarda.
        viewModelScope.launch {
            delay(3_000)
            refreshPushStatus()
        }
    }

    /**
     * Last profile applied from the cache, a fetch or a save. The save methods build their bodies
     * against it and do nothing while it is still null.
     */
    private var originalProfile: Profile? = null

    /**
     * Runs after every property declared above has its initial value; a property with an
     * initializer declared below this block would be assigned only after load had already started.
     */
    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, error = null)
            // Applying the cached copy first lets the form show data while the fetch runs; the
            // fetch result then overwrites it.
            val cached = ServiceLocator.profileRepository.cached()
            cached?.let { applyProfile(it.profile, it.options) }
            ServiceLocator.profileRepository.fetch()
                .onSuccess { data ->
                    applyProfile(data.profile, data.options)
                    _state.value = _state.value.copy(isLoading = false, offline = false, error = null)
                }
                .onFailure {
                    // A failed fetch marks the screen offline, which blocks every save. The error
                    // text appears only when there was no cached profile, so cached data is shown
                    // without an error message.
                    _state.value = _state.value.copy(
                        isLoading = false,
                        offline = true,
                        error = if (cached != null) null else (it.message ?: "Sin conexión"),
                    )
                }
        }
    }

    /**
     * Overwrites the editable phone, vehicle and zone fields with the profile's values, so unsaved
     * edits are lost whenever a fetch or save result arrives. A null phone becomes an empty
     * string.
     */
    private fun applyProfile(profile: Profile, options: FormOptions) {
        originalProfile = profile
        _state.value = _state.value.copy(
            profile = profile,
            options = options,
            phone = profile.phone ?: "",
            vehicle = profile.vehicle,
            zoneIds = profile.zoneIds,
            superExpressZoneIds = profile.superExpressZoneIds,
        )
    }

    /**
     * Editing clears the phone error left by a failed validation in saveContact.
     */
    fun updatePhone(value: String) { _state.value = _state.value.copy(phone = value, phoneError = null) }
    fun updateVehicle(value: String) { _state.value = _state.value.copy(vehicle = value) }
    fun toggleZone(id: Long) {
        // Clearing zonesError here removes the "at least one zone" message as soon as the
        // selection changes.
        _state.value = _state.value.copy(zoneIds = ZoneSelection.toggle(_state.value.zoneIds, id), zonesError = null)
    }

    /** Alterna la selección de todo un grupo de zonas. */
    fun toggleZoneGroup(groupZoneIds: List<Long>) {
        _state.value = _state.value.copy(
            zoneIds = ZoneSelection.toggleGroup(_state.value.zoneIds, groupZoneIds),
            zonesError = null,
        )
    }

    fun toggleSuperExpressZone(id: Long) {
        _state.value = _state.value.copy(superExpressZoneIds = ZoneSelection.toggle(_state.value.superExpressZoneIds, id))
    }

    /** Toggle del grupo para zonas Súper Express, análogo a `toggleZoneGroup`. */
    fun toggleSuperExpressZoneGroup(groupZoneIds: List<Long>) {
        _state.value = _state.value.copy(
            superExpressZoneIds = ZoneSelection.toggleGroup(_state.value.superExpressZoneIds, groupZoneIds),
        )
    }

    fun setZoneViewMode(mode: ZoneViewMode) {
        _state.value = _state.value.copy(zoneViewMode = mode)
        // Fetches only if no geometry is held and none is loading, so repeated switches to MAP
        // start at most one request. After a failure zoneGeo stays null, and choosing MAP again
        // retries.
        if (mode == ZoneViewMode.MAP && _state.value.zoneGeo == null && !_state.value.zoneGeoLoading) {
            loadZoneGeo()
        }
    }

    fun ensureZoneGeo() {
        if (_state.value.zoneGeo == null && !_state.value.zoneGeoLoading) loadZoneGeo()
    }

    private fun loadZoneGeo() {
        viewModelScope.launch {
            _state.value = _state.value.copy(zoneGeoLoading = true, geoError = null)
            ServiceLocator.zoneGeoRepository.fetch()
                .onSuccess { geo -> _state.value = _state.value.copy(zoneGeoLoading = false, zoneGeo = geo, geoError = null) }
                .onFailure { _state.value = _state.value.copy(zoneGeoLoading = false, geoError = "Mapa no disponible sin conexión") }
        }
    }

    fun saveContact() {
        val original = originalProfile ?: return
        // savingContact is set synchronously below, before the coroutine starts, so a second tap
        // returns here instead of sending a duplicate request.
        if (_state.value.offline || _state.value.savingContact) return
        if (!ProfileFormLogic.isPhoneValid(_state.value.phone)) {
            _state.value = _state.value.copy(phoneError = "Ingresá un teléfono válido (8 ó 9 dígitos).")
            return
        }
        val body = ProfileFormLogic.contactUpdateBody(original, _state.value.phone, _state.value.vehicle)
        // A null body means there is nothing to send; the user still sees "Guardado" and no
        // request is made.
        if (body == null) {
            _state.value = _state.value.copy(snackbar = "Guardado")
            return
        }
        _state.value = _state.value.copy(savingContact = true, phoneError = null)
        viewModelScope.launch {
            ServiceLocator.profileRepository.update(body)
                .onSuccess { data ->
                    applyProfile(data.profile, data.options)
                    _state.value = _state.value.copy(savingContact = false, snackbar = "Guardado")
                }
                .onFailure { _state.value = _state.value.copy(savingContact = false, error = it.message ?: "No se pudo guardar") }
        }
    }

    fun saveZones() {
        val original = originalProfile ?: return
        if (_state.value.offline || _state.value.savingZones) return
        // Regular zones need at least one selection. saveSuperExpressZones has no such check and
        // can send an empty set.
        if (_state.value.zoneIds.isEmpty()) {
            _state.value = _state.value.copy(zonesError = "Elegí al menos una zona.")
            return
        }
        val body = ProfileFormLogic.zonesUpdateBody(original, _state.value.zoneIds)
        if (body == null) {
            _state.value = _state.value.copy(snackbar = "Guardado")
            return
        }
        _state.value = _state.value.copy(savingZones = true, zonesError = null)
        viewModelScope.launch {
            ServiceLocator.profileRepository.update(body)
                .onSuccess { data ->
                    applyProfile(data.profile, data.options)
                    _state.value = _state.value.copy(savingZones = false, snackbar = "Guardado")
                }
                .onFailure { _state.value = _state.value.copy(savingZones = false, error = it.message ?: "No se pudo guardar") }
        }
    }

    fun saveSuperExpressZones() {
        val original = originalProfile ?: return
        if (_state.value.offline || _state.value.savingSuperExpressZones) return
        val body = ProfileFormLogic.superExpressZonesUpdateBody(original, _state.value.superExpressZoneIds)
        if (body == null) {
            _state.value = _state.value.copy(snackbar = "Guardado")
            return
        }
        _state.value = _state.value.copy(savingSuperExpressZones = true)
        viewModelScope.launch {
            ServiceLocator.profileRepository.update(body)
                .onSuccess { data ->
                    applyProfile(data.profile, data.options)
                    _state.value = _state.value.copy(savingSuperExpressZones = false, snackbar = "Guardado")
                }
                .onFailure { _state.value = _state.value.copy(savingSuperExpressZones = false, error = it.message ?: "No se pudo guardar") }
        }
    }

    /**
     * The UI calls this after showing the message so that the same snackbar is not shown again
     * when the state is re-collected.
     */
    fun consumeSnackbar() { _state.value = _state.value.copy(snackbar = null) }
    fun consumeError() { _state.value = _state.value.copy(error = null) }

    fun checkForUpdate() {
        viewModelScope.launch {
            _state.value = _state.value.copy(updateChecking = true, updateMessage = null)
            // A null result is shown as "already on the latest version"; any non-null result
            // reports its versionName.
            val info = UpdateChecker.checkForUpdate()
            _state.value = _state.value.copy(
                updateChecking = false,
                updateMessage = if (info != null) "Hay una versión nueva disponible (${info.versionName})." else "Tenés la última versión.",
            )
        }
    }

    fun logout() {
        // Runs in viewModelScope, so the logout call is cancelled if the view model is cleared
        // before it completes.
        viewModelScope.launch { ServiceLocator.authRepository.logout() }
    }
}
