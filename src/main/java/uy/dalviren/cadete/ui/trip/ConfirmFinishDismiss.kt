/*
 * Dismisses the finish confirmation by setting the shared confirmFinish state back to false.
 */
package uy.dalviren.cadete.ui.trip

import androidx.compose.runtime.MutableState

internal class ConfirmFinishDismiss(
    private val confirmFinish: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmFinish.value = false
    }
}
