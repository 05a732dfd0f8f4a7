package uy.dalviren.cadete.ui.trip

/** Callback vacío por envioId usado por NoTripContent. */
private object NoTripSelectSink : (Long) -> Unit {

    /**
     * Any id passed in is dropped without changing anything.
     */
    override fun invoke(
        envioId: Long,
    ) {
    }

}
