/*
 * Draws the top bar's back arrow as an icon button that hands every click straight to the caller's
 * onBack callback.
 */
package uy.dalviren.cadete.ui.route

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

// Boton "volver" de la top bar.
@Composable
internal fun RouteScreenBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        // The auto-mirrored arrow flips in right-to-left layouts.
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
    }
}
