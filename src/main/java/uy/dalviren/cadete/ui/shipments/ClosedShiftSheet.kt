/*
 * Shows the closed-shift summary sheet and asks the view model to clear that summary when the
 * sheet is dismissed.
 */
package uy.dalviren.cadete.ui.shipments

import androidx.compose.runtime.Composable
import uy.dalviren.cadete.data.api.dto.ShiftSummary

@Composable
internal fun ClosedShiftSheet(
    closedShift: ShiftSummary?,
    viewModel: ShipmentsViewModel,
) {
    // A null summary means there is nothing to show, so nothing is drawn.
    val closedShift = closedShift ?: return
    ShiftSheet(
        summary = closedShift,
        onDismiss = { viewModel.dismissShiftSummary() },
    )
}
