package uy.dalviren.cadete.ui.scan

import uy.dalviren.cadete.data.api.dto.Shipment

/** Resultado de procesar un código escaneado. */
sealed class ScanOutcome {
    /** Envío válido, agregado al lote. */
    data class Added(val shipment: Shipment) : ScanOutcome()

    /** Envío ya figura en el lote. */
    data class AlreadyScanned(val shipment: Shipment) : ScanOutcome()

    /** Envío encontrado pero su estado no permite "levantado". */
    data class InvalidState(val shipment: Shipment) : ScanOutcome()

    /** No hay coincidencias. */
    object NotFound : ScanOutcome()

    /** Código repetido dentro de la ventana de debounce; ignorado. */
    object Debounced : ScanOutcome()
}
