/*
 * Backs a proof-of-delivery screen for one shipment, exposing all screen state as StateFlows. The
 * cached shipment loads at construction. Location comes from GPS fixes the UI passes in, after
 * startLocating resets the tracker; a one-second ticker re-derives status, confirm readiness, mock
 * blocking and the distance warning. Typing a CI runs a debounced recipient lookup, and
 * onDocumentEntered stores the chosen recipient. confirmDelivery validates, queues a COD event, a
 * delivered event and an optional guide photo through the action repository, then waits for the
 * event result to set either done or deliveryRejected.
 */
package uy.dalviren.cadete.ui.pod

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import uy.dalviren.cadete.ServiceLocator
import uy.dalviren.cadete.data.api.dto.Shipment
import uy.dalviren.cadete.data.repo.EventResultOutcome
import uy.dalviren.cadete.data.repo.RecipientCheckOutcome
import uy.dalviren.cadete.util.CiUy
import uy.dalviren.cadete.util.GeoDistance
import uy.dalviren.cadete.util.GeoIntegrity
import uy.dalviren.cadete.util.ImageUtil
import uy.dalviren.cadete.util.RecipientCheckDisplay

class PodViewModel(private val shipmentId: Long) : ViewModel() {

    /**
     * documentType is "ci" or "other" and captureMethod is "manual" as set by onDocumentEntered;
     * document is null when the entered text was blank.
     */
    data class Recipient(
        val document: String?,
        val documentType: String,
        val captureMethod: String,
        val name: String? = null
    )
    /**
     * Distance in whole meters, truncated from the haversine result, so 152.9 m becomes 152.
     */
    data class DistanceWarning(val distanceM: Int)

    private val _shipment = MutableStateFlow<Shipment?>(null)
    val shipment: StateFlow<Shipment?> = _shipment
    private val _done = MutableStateFlow(false)
    val done: StateFlow<Boolean> = _done
    private val _submitError = MutableStateFlow<String?>(null)
    val submitError: StateFlow<String?> = _submitError
    private val _submitting = MutableStateFlow(false)
    val submitting: StateFlow<Boolean> = _submitting

    // Mensaje de rechazo del evento de entrega.
    private val _deliveryRejected = MutableStateFlow<String?>(null)
    val deliveryRejected: StateFlow<String?> = _deliveryRejected
    /**
     * Clearing to null lets the UI hide the rejection message; the user can then call
     * confirmDelivery again.
     */
    fun dismissDeliveryRejected() { _deliveryRejected.value = null }

    // ---- Ubicación (GPS del cadete para el POD) ----
    private val locationTracker = PodLocationTracker()

    /**
     * Starts as LOCATING with matching text, so the UI shows a searching state before the first
     * refresh.
     */
    private val _locationStatus = MutableStateFlow(PodLocationTracker.Status.LOCATING)
    val locationStatus: StateFlow<PodLocationTracker.Status> = _locationStatus
    private val _locationStatusText = MutableStateFlow("Ubicando…")
    val locationStatusText: StateFlow<String> = _locationStatusText
    private val _confirmLocationReady = MutableStateFlow(false)
    val confirmLocationReady: StateFlow<Boolean> = _confirmLocationReady
    private val _distanceWarning = MutableStateFlow<DistanceWarning?>(null)
    val distanceWarning: StateFlow<DistanceWarning?> = _distanceWarning
    private val _mockBlocked = MutableStateFlow(false)
    val mockBlocked: StateFlow<Boolean> = _mockBlocked

    // Ticker que refresca el estado de UI cada ~1s mientras se ubica, aunque no
    // llegue un fix nuevo.
    private var tickerJob: Job? = null

    // ---- Destinatario ----
    // El submit exige que haya un destinatario identificado.
    private val _recipient = MutableStateFlow<Recipient?>(null)
    val recipient: StateFlow<Recipient?> = _recipient
    private val _recipientCheckState = MutableStateFlow<RecipientCheckDisplay.State?>(null)
    val recipientCheckState: StateFlow<RecipientCheckDisplay.State?> = _recipientCheckState

    private var recipientCheckJob: Job? = null
    private var lastCheckedCi: String? = null

    /**
     * The load is asynchronous; until it finishes, shipment is null, confirmDelivery reports the
     * shipment as missing and no distance warning is computed.
     */
    init {
        viewModelScope.launch {
            _shipment.value = ServiceLocator.shipmentRepository.getCachedById(shipmentId)
        }
    }

    /**
     * Inicia el flujo de ubicacion del POD. Resetea el tracker y arranca el ticker
     * de UI. La escucha nativa de fixes la engancha la UI llamando a [onLocationFix].
     */
    fun startLocating() {
        locationTracker.start(System.currentTimeMillis())
        // Refreshes immediately so the UI does not wait a full second after the reset.
        refreshLocationState()
        // Cancelling first keeps repeated startLocating calls from running two refresh loops at
        // once.
        tickerJob?.cancel()
        tickerJob = viewModelScope.launch {
            while (isActive) {
                delay(1_000)
                refreshLocationState()
            }
        }
    }

    /**
     * Only stops the periodic refresh; the tracker keeps its fixes, and onLocationFix still
     * refreshes state.
     */
    fun stopLocating() {
        tickerJob?.cancel()
        tickerJob = null
    }

    /** Llamado por la UI cada vez que llega un fix de GPS. */
    fun onLocationFix(lat: Double, lng: Double, accuracyM: Double?, isMock: Boolean) {
        // The fix is stamped with the arrival time, so age-based tracker checks measure from when
        // the view model received it.
        locationTracker.addFix(
            PodLocationTracker.Fix(lat, lng, accuracyM, System.currentTimeMillis(), isMock)
        )
        refreshLocationState()
    }

    private fun refreshLocationState() {
        // A single timestamp is used for every tracker query, so status, text, confirm flag and
        // mock flag describe the same moment.
        val now = System.currentTimeMillis()
        _locationStatus.value = locationTracker.status(now)
        _locationStatusText.value = locationTracker.statusText(now)
        _confirmLocationReady.value = locationTracker.isConfirmEnabled(now)
        _mockBlocked.value = locationTracker.anyMockFix(now)

        // Aviso de distancia (no bloquea). Sin coords del destino no hay aviso.
        val shipment = _shipment.value
        val lat = locationTracker.bestLat(now)
        val lng = locationTracker.bestLng(now)
        val acc = locationTracker.bestAccuracyM(now)
        val dropoff = shipment?.dropoff
        // A warning needs both a device position and dropoff coordinates; the radius test also
        // gets the fix accuracy and the dropoff's geoPrecision.
        if (lat != null && lng != null && dropoff?.lat != null && dropoff.lng != null) {
            val dist = GeoDistance.haversineMeters(lat, lng, dropoff.lat, dropoff.lng)
            _distanceWarning.value =
                if (GeoDistance.isWithinRadius(dist, acc, dropoff.geoPrecision)) null
                else DistanceWarning(dist.toInt())
        } else {
            _distanceWarning.value = null
        }
    }

    /** Destinatario capturado a mano (CI o nro de otro documento, p. ej. pasaporte). */
    fun onDocumentEntered(document: String?, isOtherDocument: Boolean) {
        val type = if (isOtherDocument) "other" else "ci"
        // Blank input yields a null document; a CI is normalized through CiUy, while another
        // document is only trimmed.
        val normalized = document?.takeIf { it.isNotBlank() }?.let {
            if (isOtherDocument) it.trim() else CiUy.normalize(it)
        }
        // The name comes from the current check state, so it stays null if no lookup has finished
        // or the check was cleared.
        val recipientName = if (isOtherDocument) null else _recipientCheckState.value?.name
        _recipient.value = Recipient(
            document = normalized,
            documentType = type,
            captureMethod = "manual",
            name = recipientName,
        )
    }

    fun clearRecipient() {
        _recipient.value = null
        clearRecipientCheck()
    }

    /**
     * Cancelling the job stops an in-flight lookup from writing a result after the state is
     * cleared.
     */
    fun clearRecipientCheck() {
        recipientCheckJob?.cancel()
        recipientCheckJob = null
        lastCheckedCi = null
        _recipientCheckState.value = null
    }

    fun onCiChanged(ci: String) {
        val normalized = CiUy.normalize(ci)
        // lastCheckedCi is only set after the debounce, so a lookup cancelled within 600 ms does
        // not count as checked and is retried; the same checked CI again keeps its result.
        if (normalized == lastCheckedCi) return
        // The old lookup is cancelled and its result cleared before validation, so a stale name
        // never shows next to a new CI.
        recipientCheckJob?.cancel()
        _recipientCheckState.value = null

        if (!CiUy.isValid(normalized)) {
            // Resetting here means that re-entering a previously checked valid CI triggers a fresh
            // lookup.
            lastCheckedCi = null
            return
        }
        recipientCheckJob = viewModelScope.launch {
            delay(RECIPIENT_CHECK_DEBOUNCE_MS)
            lastCheckedCi = normalized
            when (val outcome = ServiceLocator.shipmentRepository.checkRecipient(shipmentId, normalized)) {
                is RecipientCheckOutcome.Success -> {
                    _recipientCheckState.value = RecipientCheckDisplay.forResult(outcome.result)
                }
                is RecipientCheckOutcome.RateLimited -> {
                    _recipientCheckState.value = RecipientCheckDisplay.rateLimited(outcome.message)
                }
                // Unavailable shows no check result rather than an error.
                RecipientCheckOutcome.Unavailable -> {
                    _recipientCheckState.value = null
                }
            }
        }
    }

    /**
     * Checks run in order and the first failure sets submitError and returns: missing shipment,
     * missing recipient, a required but missing document, an invalid CI, an other-type document
     * shorter than 4 characters (for example "AB1"), then any mock fix.
     */
    fun confirmDelivery(
        codAmountCollected: Double?,
        guidePhoto: File? = null,
        freightPaid: Double? = null,
    ) {
        val shipment = _shipment.value
        if (shipment == null) { _submitError.value = "No se encontró el envío"; return }
        val rec = _recipient.value
        if (rec == null) { _submitError.value = "Falta identificar a quien recibe"; return }
        if (shipment.requiresDocument && rec.document.isNullOrBlank()) {
            _submitError.value = "Falta el documento de quien recibe"; return
        }
        if (rec.documentType == "ci" && !rec.document.isNullOrBlank() && !CiUy.isValid(rec.document)) {
            _submitError.value = "La cédula de quien recibe es inválida"; return
        }
        if (rec.documentType == "other" && !rec.document.isNullOrBlank() && rec.document.length < 4) {
            _submitError.value = "El documento de quien recibe es inválido"; return
        }

        val now = System.currentTimeMillis()
        if (locationTracker.anyMockFix(now)) {
            _submitError.value = "Ubicación simulada detectada"; return
        }

        // The previous error is cleared only after every check passes.
        _submitError.value = null
        // Las coords se toman del GPS del dispositivo.
        val lat = locationTracker.bestLat(now)
        val lng = locationTracker.bestLng(now)
        val acc = locationTracker.bestAccuracyM(now)
        val geoAgeS = locationTracker.geoAgeS(now)

        // Guards against a second tap while a submission is still waiting for its result.
        if (_submitting.value) return
        _submitting.value = true
        viewModelScope.launch {
            // Señales de integridad de la ubicación.
            val context = ServiceLocator.requireContext()
            // Uses the timestamp captured before launch, so it is read at the same moment as the
            // mock check that just passed.
            val geoMock = locationTracker.anyMockFix(now)
            val geoIntegrity = GeoIntegrity.signalsFor(context, geoMock, now)

            // 1) Evento cod_collected (si hay COD y se registró cobro)
            val cod = shipment.codAmount ?: 0.0
            if (cod > 0 && codAmountCollected != null) {
                ServiceLocator.actionRepository.enqueueEvent(
                    shipmentId = shipmentId,
                    type = "cod_collected",
                    codCollected = codAmountCollected,
                    lat = lat, lng = lng, accuracyM = acc,
                )
            }
            // 2) Evento delivered (con destinatario adjunto)
            val deliveredAt = System.currentTimeMillis()
            // The returned id is the client UUID that links the photo attachment to this event and
            // is used to await its result.
            val eventId = ServiceLocator.actionRepository.enqueueEvent(
                shipmentId = shipmentId,
                type = "delivered",
                lat = lat, lng = lng, accuracyM = acc,
                recipientDocument = rec.document,
                recipientDocumentType = rec.documentType.takeIf { rec.document != null },
                recipientDocumentCapture = rec.captureMethod,
                geoAgeS = geoAgeS,
                geoMock = geoMock,
                geoSignals = geoIntegrity,
                freightPaid = freightPaid?.takeIf { it > 0 },
            )
            // 3) Foto de guia (si se generó)
            if (guidePhoto != null) {
                // The photo is compressed into filesDir so the queued attachment outlives the
                // source file deleted below. eventClientUuid ties it to the delivered event.
                val dir = File(context.filesDir, "pending_attachments").apply { mkdirs() }
                // nanoTime in the name keeps successive guide photos from overwriting each other
                // in the pending directory.
                val copy = File(dir, "guide_${System.nanoTime()}.jpg")
                ImageUtil.compressToJpeg(guidePhoto, copy)
                ServiceLocator.actionRepository.enqueueAttachment(
                    shipmentId = shipmentId, kind = "photo_delivery",
                    filePath = copy.absolutePath, eventClientUuid = eventId,
                )
                // The source file is removed only after the compressed copy exists and the
                // attachment is queued.
                guidePhoto.delete()
            }
            // deliveredAt was taken before the delivered event was queued, so sinceMs cannot
            // exclude its result.
            val result = ServiceLocator.actionRepository.awaitEventResult(
                shipmentId = shipmentId,
                clientUuid = eventId,
                sinceMs = deliveredAt,
            )
            // Submitting is reset before branching, so after a rejection the confirm action
            // becomes usable again.
            _submitting.value = false
            when (result) {
                is EventResultOutcome.Rejected -> {
                    _deliveryRejected.value = result.message
                }
                else -> {
                    // Every outcome except Rejected counts as done.
                    if (guidePhoto == null) _done.value = true
                    else {
                        val cached = ServiceLocator.shipmentRepository.getCachedById(shipmentId)
                        if (cached != null) {
                            // Clearing needsGuidePhoto in the cached shipment marks the guide
                            // photo as handled for that shipment.
                            ServiceLocator.shipmentRepository.cacheOne(cached.copy(needsGuidePhoto = false))
                        }
                        _done.value = true
                    }
                }
            }
        }
    }

    /**
     * Supplies shipmentId to the constructor, which a no-argument factory cannot do.
     */
    class Factory(private val shipmentId: Long) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked: a PodViewModel is returned whatever modelClass is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            PodViewModel(shipmentId) as T
    }
}

/**
 * Quiet period after the last CI edit before the recipient lookup is sent.
 */
private const val RECIPIENT_CHECK_DEBOUNCE_MS = 600L
