/*
 * Click handler that sends the "accepted" event to the detail view model.
 */
package uy.dalviren.cadete.ui.detail

internal class AcceptClick(private val viewModel: ShipmentDetailViewModel) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.sendEvent("accepted")
    }
}
