/*
 * Wraps requestCancel as a no-argument callback, with the cancel handler, scanned items and
 * confirmation flag fixed when it is built.
 */
package uy.dalviren.cadete.ui.scan

import androidx.compose.runtime.MutableState
import uy.dalviren.cadete.data.api.dto.Shipment

private class CancelRequestAction(
    private val onCancel: () -> Unit,
    private val itemsState: MutableState<List<Shipment>>,
    private val showCancelConfirmState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        requestCancel(
            onCancel,
            itemsState,
            showCancelConfirmState,
        )
    }
}
