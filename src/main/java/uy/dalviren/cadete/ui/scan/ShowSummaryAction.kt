/*
 * Moves the shared stage state to SUMMARY and changes no other state.
 */
package uy.dalviren.cadete.ui.scan

import androidx.compose.runtime.MutableState

private class ShowSummaryAction(
    private val stageState: MutableState<ScanStage>,
) : () -> Unit {
    override fun invoke() {
        stageState.value = ScanStage.SUMMARY
    }
}
