/*
 * Draws the shipment screen's top-bar actions: a scan button that always shows, plus a badged
 * profile button shown only while the pending count is above zero. ShipmentsScreenActions wraps
 * the incoming state with rememberUpdatedState and invokes the wrapper in the caller's row scope,
 * so reads of state.value follow the latest state.
 */
package uy.dalviren.cadete.ui.shipments

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState

/**
 * Top bar actions (scan + pending badge).
 */
private class ShipmentsTopBarActions(
    private val onScan: () -> Unit,
    private val state: State<ShipmentsUiState>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        IconButton(onClick = onScan) {
            Icon(Icons.Outlined.QrCodeScanner, contentDescription = "Escanear")
        }
        // A count of 0 hides both the badge and the profile button; a count of 3 shows both, with
        // "3" on the badge.
        if (state.value.pendingCount > 0) {
            BadgedBox(badge = {
                Badge {
                    Text(state.value.pendingCount.toString())
                }
            }) {
                IconButton(onClick = {}) {
                    Icon(Icons.Outlined.Person, contentDescription = "Perfil")
                }
            }
        }
    }
}

/** Acciones de la top bar de envíos, con el estado actual de la pantalla. */
@Composable
internal fun RowScope.ShipmentsScreenActions(onScan: () -> Unit, state: ShipmentsUiState) =
    ShipmentsTopBarActions(onScan, rememberUpdatedState(state))(this)
