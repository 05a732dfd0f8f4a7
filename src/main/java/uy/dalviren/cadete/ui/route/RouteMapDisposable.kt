package uy.dalviren.cadete.ui.route

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import org.osmdroid.views.MapView

// Teardown del mapa cuando la pantalla sale de composicion: quitamos el observer y
// liberamos el MapView.
internal class RouteMapDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val mapViewRef: MutableState<MapView?>,
) : DisposableEffectResult {
    /**
     * Safe call: if no MapView was stored yet, only the observer is removed.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        mapViewRef.value?.onDetach()
    }
}
