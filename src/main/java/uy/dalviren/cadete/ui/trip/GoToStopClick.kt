package uy.dalviren.cadete.ui.trip

import uy.dalviren.cadete.data.api.dto.Shipment

/** Pasa el envío de esta parada a `onGoToStop`. */
internal class GoToStopClick(private val onGoToStop: (Shipment) -> Unit, private val envio: Shipment) : () -> Unit {

    override fun invoke() {
        // Passes the envio fixed at construction, not any later one.
        onGoToStop(envio)
    }

}
