/*
 * Returns the screen to scanning by setting the shared stage state to SCANNING.
 */
package uy.dalviren.cadete.ui.scan

import androidx.compose.runtime.MutableState

private class ResumeScanAction(
    private val stageState: MutableState<ScanStage>,
) : () -> Unit {
    override fun invoke() {
        stageState.value = ScanStage.SCANNING
    }
}
