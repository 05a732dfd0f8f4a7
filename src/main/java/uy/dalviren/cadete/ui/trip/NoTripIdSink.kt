package uy.dalviren.cadete.ui.trip

/** Callback vacío por envioId usado por NoTripContent. */
private object NoTripIdSink : (Long) -> Unit {

    /**
     * Any id, including zero or negative, is ignored without effect.
     */
    override fun invoke(
        envioId: Long,
    ) {
    }

}
