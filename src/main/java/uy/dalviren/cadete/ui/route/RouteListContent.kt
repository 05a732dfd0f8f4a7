/*
 * Fills a lazy column each time it is invoked with its scope: an actions header, the geocoded
 * stops, an optional final-stop item, then a titled section of stops without coordinates. Every
 * part reads the shared state, and each row's reorder buttons pass the view model positions within
 * that row's own list, so the two lists are reordered separately.
 */
package uy.dalviren.cadete.ui.route

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class RouteListContent(
    private val state: State<RouteUiState>,
    private val context: Context,
    private val viewModel: RouteViewModel,
    private val onOpenShipment: (Long) -> Unit,
    private val onNavigateShipment: (Long, String?) -> Unit,
) : (LazyListScope) -> Unit {
    override operator fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { RouteScreenItemActions(state, context, viewModel) }

        // No key is passed, so rows are identified by position, and a null contentType puts every
        // row in one content type.
        lazyColumn.itemsIndexed(
            state.value.geocoded,
            contentType = { _, _ -> null },
        ) { index, stop ->
            RouteStopRow(
                stop = stop,
                canMoveUp = index > 0,
                canMoveDown = index < state.value.geocoded.size - 1,
                onMoveUp = { viewModel.moveGeocoded(index, index - 1) },
                onMoveDown = { viewModel.moveGeocoded(index, index + 1) },
                onClick = remember(onOpenShipment, stop) {
                    { onOpenShipment(stop.shipmentId) }
                },
                onNavigate = NavigateStopAction(onNavigateShipment, stop, context),
            )
        }

        val final = state.value.finalStop
        // The final stop is shown only when both coordinates are present, and the safe call also
        // skips a null stop.
        if (final?.lat != null && final.lng != null) {
            lazyColumn.item {
                RouteScreenFinalStopItem(final, state, onNavigateShipment, context)
            }
        }

        // The header and this section are added only when some stops lack coordinates.
        if (state.value.withoutGeo.isNotEmpty()) {
            lazyColumn.item {
                Text(
                    text = "Sin geocodificar",
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            lazyColumn.itemsIndexed(
                state.value.withoutGeo,
                contentType = { _, _ -> null },
            ) { index, stop ->
                RouteStopRow(
                    stop = stop,
                    canMoveUp = index > 0,
                    canMoveDown = index < state.value.withoutGeo.size - 1,
                    onMoveUp = { viewModel.moveWithoutGeo(index, index - 1) },
                    onMoveDown = { viewModel.moveWithoutGeo(index, index + 1) },
                    onClick = remember(onOpenShipment, stop) {
                        { onOpenShipment(stop.shipmentId) }
                    },
                    onNavigate = null,
                )
            }
        }
    }
}
