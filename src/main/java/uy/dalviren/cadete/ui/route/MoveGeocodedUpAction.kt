package uy.dalviren.cadete.ui.route

// Lamda anonima de mover una parada geocoded arriba, `{ vm.moveGeocoded(i, i - 1) }`.
private class MoveGeocodedUpAction(private val viewModel: RouteViewModel, private val index: Int) : () -> Unit {
    /**
     * The target is index - 1, e.g. 3 becomes 2; at index 0 it is -1.
     */
    override fun invoke() = viewModel.moveGeocoded(index, index - 1)
}
