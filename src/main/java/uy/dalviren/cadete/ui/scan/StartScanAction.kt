package uy.dalviren.cadete.ui.scan

import android.Manifest
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/** Re-evaluates camera permission state at click time; launches the system prompt only if denied. */
private class StartScanAction(
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val context: Context,
    private val stageState: MutableState<ScanStage>,
) : () -> Unit {
    override fun invoke() {
        // Checked on each click rather than captured once, so a permission granted meanwhile skips
        // the prompt.
        if (context.hasCameraPermission()) {
            stageState.value = ScanStage.SCANNING
        } else {
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }
}
