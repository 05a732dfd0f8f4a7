/*
 * Closes the cancel confirmation by setting its flag to false, without calling any cancel handler.
 */
package uy.dalviren.cadete.ui.scan

import androidx.compose.runtime.MutableState

private class DismissCancelConfirmAction(
    private val showCancelConfirmState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCancelConfirmState.value = false
    }
}
