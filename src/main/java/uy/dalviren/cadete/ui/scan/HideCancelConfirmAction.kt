/*
 * Closes the cancel confirmation, then calls onCancel, so the flag is already false when that
 * handler runs.
 */
package uy.dalviren.cadete.ui.scan

import androidx.compose.runtime.MutableState

private class HideCancelConfirmAction(
    private val onCancel: () -> Unit,
    private val showCancelConfirmState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCancelConfirmState.value = false
        onCancel()
    }
}
