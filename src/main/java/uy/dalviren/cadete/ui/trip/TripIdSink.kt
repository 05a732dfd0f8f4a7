package uy.dalviren.cadete.ui.trip

/** Callbacks vacíos por defecto de TripContent. */
private object TripIdSink : (Long) -> Unit {

    /**
     * Default no-op, so any id is ignored without effect.
     */
    override fun invoke(
        id: Long,
    ) {
    }

}
