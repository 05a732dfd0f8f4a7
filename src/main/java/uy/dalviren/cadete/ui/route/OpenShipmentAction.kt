package uy.dalviren.cadete.ui.route

import uy.dalviren.cadete.data.api.dto.RouteStop

// Lamda anonima de abrir el bulto de una parada, `{ onOpenShipment(stop.shipmentId) }`.
private class OpenShipmentAction(private val onOpenShipment: (Long) -> Unit, private val stop: RouteStop) : () -> Unit {
    /**
     * Reads shipmentId from the stop captured when the action was built.
     */
    override fun invoke() = onOpenShipment(stop.shipmentId)
}
