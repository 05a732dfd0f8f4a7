/*
 * Holds the trip screen's top-bar dropdown entries as a composable that runs inside the caller's
 * ColumnScope. All four items share one menuExpanded state, which the caller owns. Each click sets
 * that state to false before calling its own callback, so the dropdown is already closing when the
 * next screen opens.
 */
package uy.dalviren.cadete.ui.trip

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Contenido del menú desplegable de la topbar: cada opción cierra el menú y abre su pantalla. */
class TripTopBarMenuContent(
    private val onOpenShipments: () -> Unit,
    private val onOpenRoute: () -> Unit,
    private val onOpenSummary: () -> Unit,
    private val onOpenAccount: () -> Unit,
    private val menuExpanded: MutableState<Boolean>
) {
    /**
     * It is an operator extension on ColumnScope, so inside a DropdownMenu content block a caller
     * can write instance() to emit these items.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // Clearing the flag first means that a callback which navigates away leaves no open menu
        // behind.
        DropdownMenuItem(
            text = { Text("Mis envíos") },
            onClick = {
                menuExpanded.value = false
                onOpenShipments()
            }
        )
        DropdownMenuItem(
            text = { Text("Recorrido de hoy") },
            onClick = {
                menuExpanded.value = false
                onOpenRoute()
            }
        )
        DropdownMenuItem(
            text = { Text("Resumen del turno") },
            onClick = {
                menuExpanded.value = false
                onOpenSummary()
            }
        )
        DropdownMenuItem(
            text = { Text("Cuenta y dispositivo") },
            onClick = {
                menuExpanded.value = false
                onOpenAccount()
            }
        )
    }
}
