/*
 * Takes a reschedule request for one shipment, checks the new date and queues a "rescheduled"
 * event through the action repository on the ViewModel's coroutine scope. The UI observes error
 * for a rejected date and done for a queued event. The code-label pairs at the end list the reason
 * and slot choices.
 */
package uy.dalviren.cadete.ui.reschedule

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.util.RescheduleDates

class RescheduleViewModel(private val shipmentId: Long) : ViewModel() {
    private val _done = MutableStateFlow(false); val done: StateFlow<Boolean> = _done
    private val _error = MutableStateFlow<String?>(null); val error: StateFlow<String?> = _error
    // Set by the first valid submit, so a second tap before it finishes queues nothing more.
    private var submitting = false

    fun submit(newScheduledDate: String, slot: String, reasonCode: String, note: String?) {
        // An invalid date only sets the error and returns before the submitting guard, so nothing
        // is queued and a later valid submit can still go through.
        if (!RescheduleDates.isValid(newScheduledDate)) {
            _error.value = "La fecha de reprogramación es inválida"; return
        }
        if (submitting) return
        submitting = true
        // Clears any error left by an earlier invalid date.
        _error.value = null
        viewModelScope.launch {
            ServiceLocator.actionRepository.enqueueEvent(
                shipmentId = shipmentId, type = "rescheduled", note = note,
                reasonCode = reasonCode, newScheduledDate = newScheduledDate, slot = slot)
            // Set only after enqueueEvent returns, and submitting is never cleared, so each
            // instance queues at most one event.
            _done.value = true
        }
    }

    class Factory(private val shipmentId: Long) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>) = RescheduleViewModel(shipmentId) as T
    }
}

/** Códigos de motivo de reprogramación con su etiqueta. */
val RESCHEDULE_REASONS = listOf(
    "client_request" to "Pedido del cliente",
    "absent_agreed" to "Ausente, se coordinó otra fecha",
    "closed" to "Local cerrado",
    "wrong_address" to "Dirección a confirmar",
    "courier_no_time" to "Sin tiempo del cadete",
    "courier_other" to "Otro motivo del cadete",
)

val RESCHEDULE_SLOTS = listOf("am" to "Mañana (9-13)", "pm" to "Tarde (13-21)")
