/*
 * Does the same mapping as LocationFixCallback, but receives one nullable Location per call
 * instead of a batched result.
 */
package uy.dalviren.cadete.ui.pod

import android.location.Location
import uy.dalviren.cadete.util.GeoIntegrity

/** Pasa cada fix de ubicación recibido al view model. */
internal class LocationFixListener(
    private val viewModel: PodViewModel,
) : (Location?) -> Unit {
    override fun invoke(location: Location?) {
        // A null location is dropped without calling the view model.
        location?.let {
            viewModel.onLocationFix(
                lat = it.latitude,
                lng = it.longitude,
                accuracyM = if (it.hasAccuracy()) it.accuracy.toDouble() else null,
                isMock = GeoIntegrity.isMockLocation(it),
            )
        }
    }
}
