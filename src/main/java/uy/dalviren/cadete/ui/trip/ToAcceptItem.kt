/*
 * Lazy-list item that renders the shipments awaiting acceptance and hands the accept, accept-all
 * and open callbacks to the section with 12 dp padding.
 */
package uy.dalviren.cadete.ui.trip

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Item de la lista con los envíos por aceptar.
private class ToAcceptItem(private val uiState: TripUiState, private val onAccept: (Long) -> Unit, private val onAcceptAll: () -> Unit, private val onOpenShipment: (Long) -> Unit) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The shipments come from the uiState captured at construction, so showing a new state
        // needs a new item instance.
        ToAcceptSection(
            shipments = uiState.toAccept,
            onAccept = onAccept,
            onAcceptAll = onAcceptAll,
            onOpenShipment = onOpenShipment,
            modifier = Modifier.padding(12.dp),
        )
    }

}
