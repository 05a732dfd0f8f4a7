package uy.dalviren.cadete.ui.trip

/** Callback vacío sin argumentos usado por NoTripContent. */
private object NoTripClickSink : () -> Unit {

    /**
     * Invoking it has no effect, so clicks wired to it do nothing.
     */
    override fun invoke() {
    }

}
