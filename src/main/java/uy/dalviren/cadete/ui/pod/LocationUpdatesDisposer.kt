package uy.dalviren.cadete.ui.pod

import androidx.compose.runtime.DisposableEffectResult
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.tasks.CancellationTokenSource

/** Al salir de la composición cancela el pedido puntual y quita los updates. */
class LocationUpdatesDisposer(
    private val cancellationTokenSource: CancellationTokenSource,
    private val callback: LocationCallback?,
    private val fusedClient: FusedLocationProviderClient,
) : DisposableEffectResult {
    override fun dispose() {
        // Cancels the pending one-shot request so it cannot deliver after disposal.
        cancellationTokenSource.cancel()
        // The callback may never have been registered; then there is nothing to remove.
        callback?.let(fusedClient::removeLocationUpdates)
    }
}
