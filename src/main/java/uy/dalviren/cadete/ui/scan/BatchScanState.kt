package uy.dalviren.cadete.ui.scan

import uy.dalviren.cadete.data.api.dto.Shipment

/**
 * Lógica pura de escaneo en lote (sin dependencias de Android).
 *
 * Responsabilidades:
 * - Debounce: ignora lecturas repetidas del mismo código en una ventana de [DEBOUNCE_MS].
 * - Validación de estado: solo agrega envíos cuyo estado actual permite "levantado".
 * - Deduplicación: ignora envíos ya presentes en la lista.
 */
class BatchScanState {

    /**
     * Starts null, so the first scan is never debounced.
     */
    private var lastCode: String? = null
    private var lastCodeAtMs: Long = 0L

    /**
     * Holds at most one shipment per id, each in a scannable state when it was added.
     */
    private val _items = mutableListOf<Shipment>()

    /**
     * Returns the backing list itself, so it reflects later adds and clear().
     */
    val items: List<Shipment> get() = _items

    /** Devuelve true si [code] debe ser ignorado porque fue escaneado hace menos de [DEBOUNCE_MS]. */
    fun isDebounced(code: String, nowMs: Long): Boolean =
        code == lastCode && nowMs - lastCodeAtMs < DEBOUNCE_MS

    /**
     * Procesa un código ya escaneado y resuelto.
     * Actualiza el estado interno de debounce y, si el resultado lo permite, agrega al lote.
     *
     * @param code     El código leído.
     * @param nowMs    Timestamp actual en ms.
     * @param shipment Envío resuelto, o null si no se encontraron coincidencias.
     */
    fun process(code: String, nowMs: Long, shipment: Shipment?): ScanOutcome {
        // This is checked before lastCode is updated, so ignored reads don't extend the window.
        // Reads at 0, 1500 and 2500 ms give Debounced at 1500 and full processing at 2500.
        if (isDebounced(code, nowMs)) return ScanOutcome.Debounced

        // Avanzar el estado de debounce aunque el resultado sea error
        lastCode = code
        lastCodeAtMs = nowMs

        // Checks run in this order, so a shipment already in the batch reports AlreadyScanned
        // before its state is examined.
        if (shipment == null) return ScanOutcome.NotFound
        if (_items.any { it.id == shipment.id }) return ScanOutcome.AlreadyScanned(shipment)
        if (shipment.state !in BATCH_SCANNABLE_STATES) return ScanOutcome.InvalidState(shipment)

        _items.add(shipment)
        return ScanOutcome.Added(shipment)
    }

    /** Limpia el lote. No resetea el debounce. */
    fun clear() = _items.clear()
}

/** Tiempo mínimo en ms antes de aceptar una segunda lectura del mismo código. */
private const val DEBOUNCE_MS = 2_000L

/** Estados en los que un envío puede ser "levantado" desde modo lote.
 *  `requested` -> puede aceptarse + pasar a `picked_up` en una misma pasada.
 *  `accepted`  -> ya fue aceptado; solo necesita `picked_up`.
 *  Cualquier otro estado se rechaza.
 */
val BATCH_SCANNABLE_STATES = setOf("requested", "accepted")

/**
 * Secuencia de eventos a enviar para "levantar" un envío cuyo [state] actual requiere
 * posiblemente `accepted` antes de `picked_up`.
 */
fun pickupEventSequence(state: String): List<String> = when (state) {
    "requested" -> listOf("accepted", "picked_up")
    "accepted" -> listOf("picked_up")
    else -> emptyList()
}
