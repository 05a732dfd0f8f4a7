/*
 * Wraps TripViewModel.dismissShiftSummary as a no-argument callback for the shift summary.
 */
package uy.dalviren.cadete.ui.trip

internal class DismissShiftSummaryAction(
    private val viewModel: TripViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissShiftSummary()
    }
}
