/*
 * Records a failed delivery for one shipment. submit enqueues a "failed" event with the reason,
 * note and location. If a photo was taken, it compresses the photo into the pending_attachments
 * directory, queues it as an attachment linked to the event's id, and deletes the source file.
 * done becomes true only after all of this finishes. Factory passes the shipment id into each new
 * instance.
 */
package uy.dalviren.cadete.ui.failed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.util.ImageUtil

class FailedDeliveryViewModel(private val shipmentId: Long) : ViewModel() {
    private val _done = MutableStateFlow(false)
    val done: StateFlow<Boolean> = _done
    // Set by the first submit, so a second tap before it finishes queues nothing more.
    private var submitting = false

    fun submit(reasonCode: String, note: String?, photo: File?, lat: Double?, lng: Double?, accuracyM: Double? = null) {
        // The flag is never reset, so each instance accepts only one submit.
        if (submitting) return
        submitting = true
        viewModelScope.launch {
            val actionId = ServiceLocator.actionRepository.enqueueEvent(
                shipmentId = shipmentId, type = "failed", note = note, reasonCode = reasonCode,
                lat = lat, lng = lng, accuracyM = accuracyM,
            )
            if (photo != null) {
                val dir = File(ServiceLocator.requireContext().filesDir, "pending_attachments").apply { mkdirs() }
                // The nanoTime suffix keeps successive photos from overwriting each other in the
                // shared directory.
                val out = File(dir, "failed_${System.nanoTime()}.jpg")
                ImageUtil.compressToJpeg(photo, out)
                ServiceLocator.actionRepository.enqueueAttachment(shipmentId, "photo_delivery", out.absolutePath, actionId)
                // The source photo is deleted only after the compressed copy has been queued.
                photo.delete()
            }
            _done.value = true
        }
    }

    class Factory(private val shipmentId: Long) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = FailedDeliveryViewModel(shipmentId) as T
    }
}
