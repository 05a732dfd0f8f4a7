/*
 * Calls the view model's stopLocating when the effect is disposed.
 */
package uy.dalviren.cadete.ui.pod

import androidx.compose.runtime.DisposableEffectResult

class StopLocatingDisposer(
    private val viewModel: PodViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.stopLocating()
    }
}
