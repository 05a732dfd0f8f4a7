/*
 * Builds the header of the route list: a map of the origin, geocoded stops, routing and final
 * stop, then the optimize and save buttons, any error text and a divider. Everything is read from
 * the RouteUiState passed in, and both buttons delegate to the RouteViewModel.
 */
package uy.dalviren.cadete.ui.route

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uy.dalviren.cadete.util.lastKnownLocationOrNull

// El mapa, los botones de optimizar/guardar y el mensaje de error.
@Composable
internal fun LazyItemScope.RouteScreenItemActions(state: State<RouteUiState>, context: Context, viewModel: RouteViewModel) {
    // Only geocoded stops go to the map, so stops without coordinates are not drawn; the map is
    // fixed at 260 dp tall.
    RouteMap(
        origin = state.value.origin,
        stops = state.value.geocoded,
        routing = state.value.routing,
        finalStop = state.value.finalStop,
        modifier = Modifier.fillMaxWidth().height(260.dp),
    )

    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The last known location is read at click time, and when none is available optimize gets
        // null for both lat and lng.
        OutlinedButton(
            onClick = { val fix = lastKnownLocationOrNull(context); viewModel.optimize(fix?.lat, fix?.lng) },
            modifier = Modifier.weight(1f), enabled = !state.value.saving,
        ) { Text("Optimizar") }
        Button(onClick = { viewModel.saveOrder() }, modifier = Modifier.weight(1f), enabled = !state.value.saving) { Text("Guardar orden") }
    }

    // The error text appears only while the state holds a non-null error.
    state.value.error?.let { Text(it, modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) }

    HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
}
