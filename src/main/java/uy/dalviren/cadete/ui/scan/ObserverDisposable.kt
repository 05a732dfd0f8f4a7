package uy.dalviren.cadete.ui.scan

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/** Removes the lifecycle observer and pauses the scanner when the effect is disposed. */
class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val barcodeView: DecoratedBarcodeView,
) : DisposableEffectResult {
    override fun dispose() {
        // Removed first, so no later lifecycle event can resume the scanner after it is paused.
        lifecycleOwner.lifecycle.removeObserver(observer)
        barcodeView.pause()
    }
}
