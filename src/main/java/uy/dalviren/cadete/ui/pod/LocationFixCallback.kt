/*
 * Adapts fused-location update results for the view model. Only the last location of each result
 * is forwarded, as latitude, longitude, an optional accuracy and a mock flag.
 */
package uy.dalviren.cadete.ui.pod

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import uy.dalviren.cadete.util.GeoIntegrity

/** Pasa al view model el último fix de cada resultado de updates. */
class LocationFixCallback(
    private val viewModel: PodViewModel,
) : LocationCallback() {
    override fun onLocationResult(result: LocationResult) {
        // Results with no last location are skipped. Accuracy is null when the fix lacks it,
        // rather than 0.
        result.lastLocation?.let { location ->
            viewModel.onLocationFix(
                lat = location.latitude,
                lng = location.longitude,
                accuracyM = if (location.hasAccuracy()) location.accuracy.toDouble() else null,
                isMock = GeoIntegrity.isMockLocation(location),
            )
        }
    }
}
