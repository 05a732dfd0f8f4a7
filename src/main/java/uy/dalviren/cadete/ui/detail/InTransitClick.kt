/*
 * Click handler that sends the "in_transit" event to the detail view model.
 */
package uy.dalviren.cadete.ui.detail

internal class InTransitClick(private val viewModel: ShipmentDetailViewModel) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.sendEvent("in_transit")
    }
}
