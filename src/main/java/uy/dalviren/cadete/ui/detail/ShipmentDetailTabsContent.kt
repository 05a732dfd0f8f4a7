/*
 * Draws the two detail tabs. Each tab shows as selected when the shared index equals its position,
 * and clicking it sets the index to that position.
 */
package uy.dalviren.cadete.ui.detail

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ShipmentDetailTabsContent(private val tabIndex: MutableState<Int>) {
    @Composable
    operator fun invoke() {
        // remember keeps one click lambda per tab across recompositions.
        Tab(selected = tabIndex.value == 0, onClick = remember { { tabIndex.value = 0 } }, text = { Text("Detalle") })
        Tab(selected = tabIndex.value == 1, onClick = remember { { tabIndex.value = 1 } }, text = { Text("Historial") })
    }
}
