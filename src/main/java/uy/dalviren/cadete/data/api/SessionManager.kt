package uy.dalviren.cadete.data.api

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Estado de sesión global e in-memory.
 * Solo almacena un enum. El interceptor de red
 * lo actualiza cuando detecta un 401.
 */
object SessionManager {
    /**
     * The state is LOGGED_OUT until a setter runs. StateFlow conflates equal values, so setting
     * the current state again emits nothing to collectors.
     */
    private val _state = MutableStateFlow(SessionState.LOGGED_OUT)
    /**
     * This is a read-only view; only the setters below change the state.
     */
    val state: StateFlow<SessionState> = _state

    /** Setea el estado a LOGGED_IN tras un login exitoso. */
    fun setLoggedIn() {
        _state.value = SessionState.LOGGED_IN
    }

    /** Setea el estado a LOGGED_OUT tras un logout o 401 del interceptor. */
    fun setLoggedOut() {
        _state.value = SessionState.LOGGED_OUT
    }

    /** Setea el estado a APPLICANT tras un onboard/login exitoso de postulante. */
    fun setApplicant() {
        _state.value = SessionState.APPLICANT
    }

    /**
     * Setea el estado a UPDATE_REQUIRED cuando el backend veta la versión (426).
     */
    fun setUpdateRequired() {
        _state.value = SessionState.UPDATE_REQUIRED
    }
}
