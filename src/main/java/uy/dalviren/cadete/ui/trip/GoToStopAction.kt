package uy.dalviren.cadete.ui.trip

import uy.dalviren.cadete.data.api.dto.Shipment

/** Pasa el envío de esta parada a `onGoToStop`. */
private class GoToStopAction(private val onGoToStop: (Shipment) -> Unit, private val envio: Shipment) : () -> Unit {

    override fun invoke() {
        // Behaves like GoToStopClick, passing the envio fixed at construction.
        onGoToStop(envio)
    }

}
