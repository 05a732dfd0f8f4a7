package uy.dalviren.cadete.ui.shipments

/**
 * Default no-op callback.
 */
private object NoOpAction : () -> Unit {
    /**
     * One shared singleton, so passing it allocates nothing and is always the same instance.
     */
    override fun invoke() = Unit
}
