package uy.dalviren.cadete.ui.route

// Lamda anonima de mover una parada geocoded abajo, `{ vm.moveGeocoded(i, i + 1) }`.
private class MoveGeocodedDownAction(private val viewModel: RouteViewModel, private val index: Int) : () -> Unit {
    /**
     * The target is index + 1, e.g. 3 becomes 4; on the last item it passes the end.
     */
    override fun invoke() = viewModel.moveGeocoded(index, index + 1)
}
