package uy.dalviren.cadete.ui.trip

/**
 * Clave estable por parada (envíoId), no por índice.
 */
internal object TripStopKey : (Int, TripLogic.TripStop) -> Any {

    override fun invoke(
        index: Int,
        stop: TripLogic.TripStop,
    ): Any {
        // Keying by id keeps item state with its stop when stops reorder. Duplicate ids make the
        // lazy list throw.
        return stop.shipment.id
    }

}
