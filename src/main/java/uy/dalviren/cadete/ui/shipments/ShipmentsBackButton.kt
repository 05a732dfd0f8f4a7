/*
 * Draws the shipment screen's top-bar back button, which calls onBack when tapped;
 * ShipmentsScreenNavigationIcon builds the wrapper and invokes it at once.
 */
package uy.dalviren.cadete.ui.shipments

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Top bar back navigation.
 */
private class ShipmentsBackButton(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = onBack) {
            // The description is the screen-reader label, in Spanish like the other UI strings.
            Icon(Icons.Outlined.ArrowBack, contentDescription = "Atrás")
        }
    }
}

/** Ícono de navegación de la top bar de envíos. */
@Composable
internal fun ShipmentsScreenNavigationIcon(onBack: () -> Unit) = ShipmentsBackButton(onBack)()
