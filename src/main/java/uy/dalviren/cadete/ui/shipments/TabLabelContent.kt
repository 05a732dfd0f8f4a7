/*
 * Draws a tab row with one tab per shipment group, each label showing that group's count. The
 * selected tab comes from the ShipTab position, and a tap reports the tab index, so the label
 * order must match the enum order.
 */
package uy.dalviren.cadete.ui.shipments

import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
private fun ShipmentsTabs(
    activeSize: Int,
    doneSize: Int,
    reprogramadosSize: Int,
    currentTab: ShipTab,
    onSelect: (Int) -> Unit,
) {
    TabRow(
        selectedTabIndex = ShipTab.entries.indexOf(currentTab),
    ) {
        // The label at index i stands for ShipTab.entries[i]: for example, DONE has ordinal 1, so
        // it is the tab selected and reported as index 1.
        listOf(
            "Para hoy ($activeSize)",
            "Entregados ($doneSize)",
            "Reprogramados ($reprogramadosSize)",
        ).forEachIndexed { i, label ->
            Tab(
                selected = currentTab.ordinal == i,
                onClick = { onSelect(i) },
                text = {
                    Text(
                        label,
                        fontSize = 12.sp,
                        softWrap = false,
                        maxLines = 1,
                    )
                },
            )
        }
    }
}

/** Pestañas de la lista, en el orden de las etiquetas de arriba. */
private enum class ShipTab { ACTIVE, DONE, RESCHEDULED }
