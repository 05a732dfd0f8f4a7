package uy.dalviren.cadete.data.repo

import uy.dalviren.cadete.data.api.dto.Shipment

/**
 * Resultado de un refresh del listado: envios nuevos solicitados y envios cancelados.
 *
 * Por default ambas listas vienen vacias.
 */
data class RefreshOutcome(
    val newRequested: List<Shipment> = emptyList(),
    val cancelled: List<Shipment> = emptyList(),
)
